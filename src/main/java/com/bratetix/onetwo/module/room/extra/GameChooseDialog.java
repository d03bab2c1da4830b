/*
 * Bottom sheet that loads the game list from the server each time it is shown and lays it out as
 * swipeable pages of eight tiles, two rows of four, with one indicator dot per page. onShow
 * registers with EventBus and starts the request. The HTTP callback pads and reorders the items
 * into the shared games list and posts a GameListEvent, which onGameListChanged receives on the
 * main thread to refresh the adapter, attach the paging helper and rebuild the dots. Tapping a
 * real tile passes its GameItem to the OnGameSelectedListener and dismisses the dialog, and the
 * dismiss handler unregisters from EventBus.
 */
package com.bratetix.onetwo.module.room.extra;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseDialog;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.game.GameItem;
import com.bratetix.onetwo.pojo.game.GameListResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.recyclerview.GridLayoutManager;
import lib.recyclerview.helper.PagingScrollHelper;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameChooseDialog extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    private MyRecyclerView gameList;
    private LinearLayout indicatorLayout;
    private View[] indicators;
    /**
     * Index of the highlighted dot; it is -1 until selectIndicator first runs after the dots are built.
     */
    private int currentPage = -1;
    private GameListAdapter adapter;
    /**
     * Backing list shared with the adapter and filled in place, so the adapter sees changes after
     * notifyDataSetChanged; null entries are padding.
     */
    private ArrayList<GameItem> games;
    private int itemWidth;
    private int itemHeight;
    private OnGameSelectedListener listener;
    /**
     * A single event instance, created on the first request and reused for every post.
     */
    private GameListEvent event;
    private PagingScrollHelper pagingHelper;
    /**
     * Click listeners cached by gameid, so rebinding a tile reuses one listener instead of
     * allocating a new one.
     */
    private HashMap<String, GameItemClickListener> itemListeners;

    public GameChooseDialog(@NonNull Context context) {
        super(context);
    }

    public GameChooseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected GameChooseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_startshow_gamelist);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        setupList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        gameList = (MyRecyclerView) findViewById(R.id.rv_gamelist);
        indicatorLayout = (LinearLayout) findViewById(R.id.indeLL);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        // Four tiles per screen width, each 1.2 times as tall as it is wide; a screen 1080 px wide
        // gives 270 × 324 px tiles.
        itemWidth = DisplayUtil.getDisplayMetrics(getContext()).widthPixels / 4;
        itemHeight = (int) (itemWidth * 1.2f);

        // Full width at the bottom; the height is two tile rows plus 35 dp for the dots, as a
        // fraction of screen height, e.g. (648 px + 35 dp) / screen height.
        initWindow(1.0f, (float) (itemHeight * 2 + DisplayUtil.dpToPx(35.0f, getContext())) / DisplayUtil.getScreenHeight(getContext()), Gravity.BOTTOM);

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // Show and dismiss drive the EventBus registration, so the dialog is subscribed while it
        // is visible.
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Registration comes before the request so the posted event cannot arrive before a
        // subscriber exists.
        EventBus.getDefault().register(this);
        requestGameList();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pairs with the register call in onShow; events posted after this no longer reach this
        // dialog.
        EventBus.getDefault().unregister(this);
    }

    private void setupList() {
        games = new ArrayList<>();
        adapter = new GameListAdapter(getContext(), games);
        // 两行横向排列
        gameList.setLayoutManager(new GridLayoutManager(getContext(), 2, 0, false));
        gameList.setAdapter(adapter);
    }

    private void requestGameList() {
        if (event == null) {
            event = new GameListEvent();
        }

        // No request parameters are sent; the callback runs the parsing below.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/game/list?", null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                // A failure leaves the current list and dots untouched.
                super.onFailure(t);

            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Gson gson = new Gson();
                    GameListResponse response = gson.fromJson(result, GameListResponse.class);
                    // Any other api_code leaves games unchanged and posts no event; a parse
                    // exception is caught below with the same result.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<GameItem> list = response.data;
                        // Cleared even when the data is empty, so an empty response still posts
                        // the event and empties the grid.
                        games.clear();
                        if (list != null && list.size() != 0) {
                            int size = list.size();

                            // 补齐为每页 8 个
                            int insize = 8 - size % 8;
                            // Example: 10 items give 8 - 2 = 6 padding entries, 16 in total, which
                            // is two pages; exactly 8 items give 8 - 0 = 8, which this turns into
                            // 0.
                            if (insize == 8) {
                                insize = 0;
                            }
                            for (int i = 0; i < insize; i++) {
                                // Padding nulls are appended to the response list itself, which is
                                // cleared after copying.
                                list.add(null);
                            }
                            size = list.size();
                            // 按两行横向分页的顺序重新排列
                            for (int i = 0; i < size; i++) {
                                // Position within its page of eight. Because the grid fills by
                                // column, games[p] must hold the top-row item of column p/2 when p
                                // is even and the bottom-row item when p is odd. For one page this
                                // copies list indices 0,4,1,5,2,6,3,7, so the top row shows list
                                // 0–3 and the bottom row list 4–7, left to right.
                                int type = i % 8;
                                if (type == 0) {
                                    games.add(list.get(i));
                                } else if (type == 1) {
                                    // Every offset stays inside the same block of eight: type 1
                                    // reaches block index 4 with i+3, and type 6 reaches block
                                    // index 3 with i-3.
                                    games.add(list.get(i + 3));
                                } else if (type == 2) {
                                    games.add(list.get(i - 1));
                                } else if (type == 3) {
                                    games.add(list.get(i + 2));
                                } else if (type == 4) {
                                    games.add(list.get(i - 2));
                                } else if (type == 5) {
                                    games.add(list.get(i + 1));
                                } else if (type == 6) {
                                    games.add(list.get(i - 3));
                                } else if (type == 7) {
                                    games.add(list.get(i));
                                }

                            }

                            // The reordered copy now lives in games, so the response list is no
                            // longer needed.
                            list.clear();
                        }
                        // Posted from the HTTP callback; the MAIN thread mode on onGameListChanged
                        // moves the UI work to the main thread.
                        EventBus.getDefault().post(event);
                    }

                } catch (Exception e) {

                }
            }

        });
    }

    private void onGameSelected(GameItem item) {
        // The listener is optional; the dialog dismisses either way.
        if (listener != null) {
            listener.onSelect(item);
        }
        dismiss();
    }

    public void setListener(OnGameSelectedListener listener) {
        this.listener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameListChanged(GameListEvent event) {
        if (this.games != null) {
            clearItemListeners();
            adapter.notifyDataSetChanged();
            // Page count; padding makes games.size() a multiple of 8, so 16 items give 2 pages.
            int size = this.games.size() / 8;
            // The paging helper is attached to the list once and kept for later refreshes.
            if (pagingHelper == null) {
                pagingHelper = new PagingScrollHelper();
                pagingHelper.setUpRecyclerView(this.gameList);
            }
            // Dots are rebuilt from scratch on every list change, so their count matches the
            // current page count.
            indicators = new View[size];
            currentPage = -1;
            indicatorLayout.removeAllViews();
            int dotwidth = DisplayUtil.dpToPx(8.0f, getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotwidth, dotwidth);
            // These margins are raw pixels, unlike the 8 dp dot size.
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            for (int i = 0; i < size; i++) {
                View pointView = new View(getContext());
                pointView.setBackgroundResource(R.drawable.shape_indicator_1_no);
                indicatorLayout.addView(pointView, layoutParams);
                indicators[i] = pointView;
            }
            // The listener is replaced on each refresh, so page changes reach the current
            // indicators array.
            pagingHelper.setOnPageChangeListener(new PagingScrollHelper.OnPageChangeListener() {
                @Override
                public void onPageChange(int page) {
                    selectIndicator(page);
                }
            });
            // Highlights the first page after a reload; with no pages it does nothing, because a
            // length of 0 fails the bounds check.
            selectIndicator(0);
        }

    }

    private void selectIndicator(int page) {
        if (indicators == null) {
            return;
        }
        // Pages beyond the dot count are ignored.
        if (indicators.length <= page) {
            return;
        }
        // Resets the previously lit dot before lighting the new one.
        if (currentPage != -1) {
            indicators[currentPage].setBackgroundResource(R.drawable.shape_indicator_no);
        }
        if (indicators.length != 0) {
            indicators[page].setBackgroundResource(R.drawable.shape_indicator_on);
        }

        currentPage = page;
    }

    /**
     * Holds the item it was created for and forwards it to onGameSelected on click.
     */
    private class GameItemClickListener implements View.OnClickListener {
        private GameItem item;

        public GameItemClickListener(GameItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            onGameSelected(item);
        }
    }


    private class GameListAdapter extends BaseAdapter {

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGameItem((GameViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return buildHolder(parent, itemView, viewType);
        }

        public GameListAdapter(Context context, ArrayList<GameItem> list) {
            super(context, list);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_startshow_gamelist, parent, false);
        }

        protected GameViewHolder buildHolder(ViewGroup parent, View itemView, int viewType) {
            return new GameViewHolder(itemView);
        }

        protected void bindGameItem(GameViewHolder holder, int position) {
            // Null at padding positions.
            GameItem item = (GameItem) getItem(position);

            holder.itemView.getLayoutParams().width = itemWidth;

            holder.itemView.getLayoutParams().height = itemHeight;

            // Padding tiles keep their size so the grid stays aligned, but they show nothing and
            // get no click listener; clearing the listener matters because a recycled view may
            // still carry one from a real item.
            if (item == null) {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(null);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
                // The icon is 65% of the tile width, about 175 px for a 270 px tile, and is loaded
                // at 150 × 150.
                holder.iconView.getLayoutParams().width = (int) (itemWidth * 0.65f);
                holder.iconView.getLayoutParams().height = (int) (itemWidth * 0.65f);
                holder.nameView.setText(item.name);
                ImageLoader.loadResized(getContext(), holder.iconView, 150, 150, item.icon);

                // The listener is cached per gameid through getItemListener.
                holder.itemView.setOnClickListener(getItemListener(item.gameid, item));
            }

        }
    }

    private GameItemClickListener getItemListener(String gameid, GameItem item) {

        if (itemListeners == null) {
            itemListeners = new HashMap<>();
        }
        // The first item seen for a gameid is kept until the list is reloaded, so a later item
        // with the same gameid in the same load reuses that listener and reports the first item.
        GameItemClickListener listener = itemListeners.get(gameid);
        if (listener == null) {
            listener = new GameItemClickListener(item);
            itemListeners.put(gameid, listener);
        }
        return listener;
    }

    private void clearItemListeners() {
        if (itemListeners != null) {
            itemListeners.clear();
        }
    }

    /**
     * Holds the name and icon views of one tile layout.
     */
    private class GameViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;

        public GameViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_ico);
        }
    }

}
