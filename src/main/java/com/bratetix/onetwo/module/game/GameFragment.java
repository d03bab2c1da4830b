/*
 * Shows a two-column grid of games from the server, under a collapsing header that holds a
 * background image and the user's balance. Setup decodes the background on a worker thread and
 * requests the list. Both results come back as EventBus posts (BitmapData and GameListData) and
 * are handled on the main thread, so the fragment stays registered from onCreate to onDestroy.
 * Pull-to-refresh repeats the request and works only while the app bar is fully expanded. A card's
 * play button opens that game's live room, and the header buttons open the balance and
 * password-entry screens.
 */
package com.bratetix.onetwo.module.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.personal.balance.MyBalance2Activity;
import com.bratetix.onetwo.module.room.PasswordEntryActivity;
import com.bratetix.onetwo.module.room.WatchLiveActivity;
import com.bratetix.onetwo.pojo.game.GameItem;
import com.bratetix.onetwo.pojo.game.GameListResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.GridLayoutManager;
import lib.util.BitmapLoader;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameFragment extends BaseFragment {

    /**
     * Holds the decoded background. The worker in loadBitmap writes it, and onDestroy recycles and
     * clears it.
     */
    private BitmapData bitmapData;
    private ExecutorService mExecutorService;

    private PullLayout pullView;
    private ArrayList<GameItem> mGames;
    private GameAdapter mGameAdapter;

    /**
     * One reused instance, posted after every list response; it carries no data and only signals
     * that mGames may have changed.
     */
    private GameListData gameListData = new GameListData();
    private AppBarLayout appbar;
    private ImageView iv_bg;
    private ImageView iv_plus;
    private ImageView iv_entermima;
    private TextView tv_youxibi;
    private MyRecyclerView rv_games;
    /**
     * Click listeners keyed by gameid, so rebinding a card reuses the same listener instead of
     * allocating a new one each bind.
     */
    private HashMap<String, GameItemClickListener> mUserInfoListeners;


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_game);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        loadBitmap();
        // Only the head pull is used, for refresh; the footer is turned off and kept for zero
        // time.
        pullView.setPullableView(rv_games);
        pullView.setNeedFooter(false);
        pullView.setFooterStayTime(0);
        pullView.setDelayDist(150);
        initGameList();
        // The progress shown here is dismissed in both the failure and success callbacks of
        // getGames.
        showProgress();
        getGames();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume rather than once, so coming back from another screen shows
        // the current balance.
        tv_youxibi.setText(App.getApp().getUserInfo().balance);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_plus = (ImageView) findViewById(R.id.iv_plus);
        iv_entermima = (ImageView) findViewById(R.id.iv_entermima);
        tv_youxibi = (TextView) findViewById(R.id.tv_youxibi);
        rv_games = (MyRecyclerView) findViewById(R.id.rv_games);
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        pullView = (PullLayout) findViewById(R.id.pullView);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_plus.setOnClickListener(this);
        iv_entermima.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {

            @Override
            public void onRefresh(PullLayout pullLayout) {
                getGames();
            }
        });
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Offset is 0 only when the app bar is fully expanded; any collapse turns off head
                // pulling.
                pullView.setCanPullHead(offset == 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_plus:
                MyBalance2Activity.startFrom(getActivity(), null);
                break;
            case R.id.iv_entermima:
                PasswordEntryActivity.startFrom(getActivity());
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        // Recycles the background and drops the holder, so a later loadBitmap would decode a fresh
        // bitmap.
        synchronized (this) {
            if (bitmapData != null) {
                Bitmap bitmap = bitmapData.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmapData = null;
            }
        }

        EventBus.getDefault().unregister(this);
        clearGameListener();
        super.onDestroy();
    }

    private void loadBitmap() {
        // The pool is created lazily and reused by later calls.
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // The holder and its bitmap are reused while still valid; only a missing or
                // recycled bitmap is decoded again.
                BitmapData data;
                Bitmap bitmap;
                synchronized (GameFragment.this) {
                    if (mExecutorService.isShutdown()) {
                        return;
                    }
                    if (bitmapData == null) {
                        bitmapData = new BitmapData();
                    }
                    data = bitmapData;
                    bitmap = data.bitmap;
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapLoader.decodeResource(getResources(), R.drawable.gamelistbg);
                    synchronized (GameFragment.this) {
                        if (bitmapData != data) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        data.bitmap = bitmap;
                    }
                }
                // Posted from the worker thread; ThreadMode.MAIN makes onLoadBitmap receive it on
                // the main thread.
                EventBus.getDefault().post(data);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData data) {
        if (data == null)
            return;
        Bitmap bitmap = data.bitmap;
        // Skips a bitmap that was recycled, for example by onDestroy, between the post and its
        // delivery.
        if (bitmap != null && !bitmap.isRecycled()) {
            iv_bg.setImageBitmap(bitmap);
        }
    }


    private void initGameList() {
        // The adapter is given this same list, so getGames refills it in place and only a notify
        // is needed afterwards.
        mGames = new ArrayList<>();
        mGameAdapter = new GameAdapter(getActivity(), mGames);

        // Two spans are what bindItem relies on when it treats even positions as the left column.
        rv_games.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rv_games.setAdapter(mGameAdapter);
    }

    private void getGames() {
        HttpClient.ActionParam map = new HttpClient.ActionParam();
        map.addParam("datatype", "room");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/game/list?", map, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                dismissProgress();
                EventBus.getDefault().post(gameListData);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    GameListResponse response = gson.fromJson(result, GameListResponse.class);
                    // Only an api_code of "200" replaces the list, and null or empty data then
                    // leaves it empty. Any other code leaves mGames unchanged. A parse error or
                    // missing code is swallowed by the catch, and the change event below is still
                    // posted.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<GameItem> api_msg = response.data;
                        mGames.clear();

                        if (api_msg != null && api_msg.size() != 0) {
                            mGames.addAll(api_msg);
                        }
                    }

                } catch (Exception e) {
                }

                dismissProgress();
                // The UI update goes through onGameListChange on the main thread, which also ends
                // the pull animation.
                EventBus.getDefault().post(gameListData);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameListChange(GameListData gameListData) {
        // Ends the refresh animation before redrawing every card from mGames.
        pullView.finishRefresh();
        mGameAdapter.notifyDataSetChanged();
    }


    private class GameAdapter extends BaseAdapter {

        public GameAdapter(Context context, ArrayList<GameItem> list) {
            super(context, list);

        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_game_card_list, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return newViewHolder(parent, itemView, viewType);
        }

        protected GameViewHolder newViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new GameViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((GameViewHolder) holder, position);
        }

        /**
         * Sizes each card from the screen width and pads it by column, then fills in the online
         * count, the image and the play listener.
         */
        protected void bindItem(GameViewHolder holder, int position) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getContext());
            // Halving is integer division before scaling, so a width of 1080 gives 540 * 1.4 = 756
            // px, and 1081 gives the same 756.
            layoutParams.height = (int) (dm.widthPixels / 2 * 1.4f);
            int duis = DisplayUtil.dpToPx(10, getContext());
            // With 10 dp = 30 px at density 3, a left card gets 45 px left and 15 px right padding
            // and a right card the reverse. The outer edges get 45 px and the gap between columns
            // is 15 + 15 = 30 px.
            if (position % 2 == 0) {
                holder.itemView.setPadding((int) (1.5f * duis), duis, (int) (0.5f * duis), 0);
            } else {
                holder.itemView.setPadding((int) (0.5f * duis), duis, (int) (1.5f * duis), 0);
            }
            GameItem item = (GameItem) getItem(position);
            holder.numView.setText(String.valueOf(item.online));
            ImageLoader.loadImage(getContext(), holder.iconView, item.imgbig);
            // Looks up the listener by gameid, so each rebind reuses the cached one.
            holder.playView.setOnClickListener(addGameListener(item.gameid, item));
        }
    }

    private class GameViewHolder extends RecyclerView.ViewHolder {

        public TextView numView;
        public TextView playView;
        public ImageView iconView;

        public GameViewHolder(View itemView) {
            super(itemView);
            numView = (TextView) itemView.findViewById(R.id.tv_num);
            playView = (TextView) itemView.findViewById(R.id.tv_play);
            iconView = (ImageView) itemView.findViewById(R.id.iv_ico);
        }
    }

    /**
     * Returns the cached listener for id, or creates and stores one on first use. The listener's
     * GameItem is replaced by playItem on every call, so it opens the room of the item last bound
     * for that gameid. A null id is a valid HashMap key, and all such items share one
     * listener.
     */
    private GameItemClickListener addGameListener(String id, GameItem playItem) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        GameItemClickListener listener = mUserInfoListeners.get(id);
        if (listener == null) {
            listener = new GameItemClickListener(playItem);
            mUserInfoListeners.put(id, listener);
        }
        listener.item = playItem;
        return listener;
    }

    /**
     * Called from onDestroy so the cached listeners, and the items they hold, are released with
     * the fragment.
     */
    private void clearGameListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * Opens the live room of the item most recently bound to the card.
     */
    private class GameItemClickListener implements View.OnClickListener {
        private GameItem item;

        public GameItemClickListener(GameItem playItem) {
            item = playItem;
        }

        @Override
        public void onClick(View v) {
            // A fresh Intent is built on each tap, carrying the room number and a mode2 value of 1
            // for WatchLiveActivity.
            Intent data = new Intent();
            data.putExtra("roomnumber", item.roomnumber);
            data.putExtra("mode2", 1);
            WatchLiveActivity.startFrom(getContext(), data);
        }
    }

}
