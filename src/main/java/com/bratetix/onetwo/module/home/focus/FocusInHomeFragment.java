/*
 * Shows a paged, pull-to-refresh list of live rooms from followed anchors, fetched from the
 * server. When that list is empty, it shows one full-size placeholder row instead, and tapping it
 * posts an event to switch to the hot list. Every request, whether it succeeds or fails, ends by
 * posting a ListDataChange through EventBus. The main-thread handler then stops the pull
 * animations, chooses between real rows and the placeholder, and refreshes the adapter. The
 * placeholder image is decoded on a pooled thread and returned as a BitmapData event. It is
 * recycled once real data arrives or the fragment is destroyed.
 */
package com.bratetix.onetwo.module.home.focus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.home.hot.AttentToHotEvent;
import com.bratetix.onetwo.module.room.WatchLiveActivity;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.home.LiveItem;
import com.bratetix.onetwo.pojo.home.LiveListResponse;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.BiaoQianView;
import com.bratetix.onetwo.widget.view.InfoView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.util.BitmapLoader;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FocusInHomeFragment extends BaseFragment{
    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_focusinhome);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscribes this fragment to both ListDataChange and BitmapData events; the matching
        // unregister is the first step of onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // Hands the list to the pull layout so pull gestures track its scroll position; needs
        // onFindView to have already filled both fields.
        pullView.setPullableView(rv_livelist);
        pullView.setDelayDist(150f);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();

        // The list and adapter must exist before the first request, because the response path
        // writes into mLives and notifies mLiveAdapter.
        initLiveList();
        initData();
    }
    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
    }

    private void initData() {
        showProgress();
        getLiveList();
    }

    private MyRecyclerView rv_livelist;
    private PullLayout pullView;

    @Override
    protected void onFindView(Bundle savedInstanceState) {

        rv_livelist = (MyRecyclerView) findViewById(R.id.rv_livelist);
        pullView = (PullLayout) findViewById(R.id.pullView);
    }


    /**
     * currentMode decides whether a successful response replaces the list or appends to it.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private int currentMode = MODE_REFRESH;
    /**
     * pageNum is the page size sent as "num"; pageNo is the zero-based page index sent as "page".
     */
    private int pageNum = 15;
    private int pageNo = 0;

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);

        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                // Dropping the placeholder view means a late bitmap event only updates it after
                // the placeholder row is bound again.
                mNoUserImageView = null;
                getLiveList();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // Derives the next page from how many rows are held: with 30 rows and a page size
                // of 15 this asks for page 2, the third page. Load-more is only enabled when the
                // count is an exact multiple, so the division has no remainder.
                pageNo = mLives.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getLiveList();
            }
        });

    }

    private int mCoverSize;

    private LiveAdapter mLiveAdapter;
    private ArrayList<LiveItem> mLives;

    private void initLiveList() {
        DisplayMetrics dm = DisplayUtil.getDisplayMetrics(getActivity());
        // The cover is a square as wide as the screen; the four game images are each half this
        // size.
        mCoverSize = dm.widthPixels;

        mLives = new ArrayList<>();
        mLiveAdapter = new LiveAdapter(getActivity(), mLives);
        rv_livelist.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_livelist.setAdapter(mLiveAdapter);
    }

    private void getLiveList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("page", pageNo + "");
        param.addParam("num", pageNum + "");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/live/list/follow?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                // The footer pull is allowed only when the count is a nonzero multiple of the page
                // size, meaning the last page came back full. For example, 30 rows allows it,
                // while 22 or 0 rows do not. The event is posted even on failure so the spinners
                // stop.
                if (mLives.size() % pageNum == 0&&mLives.size()!=0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(listDataChange);
            }

            @Override
            public void onSuccess(String data) {
                // Parse errors and non-"200" codes are swallowed and leave mLives as it was, but
                // the footer check and the event below still run.
                try {
                    LiveListResponse liveListResponse = new Gson().fromJson(data, LiveListResponse.class);
                    if (liveListResponse.getApi_code().equals("200")) {
                        ArrayList<LiveItem> items = liveListResponse.data;
                        if (currentMode != MODE_LOADMORE) {
                            mLives.clear();
                            // On refresh the listener cache is cleared along with the rows,
                            // because each cached listener holds the LiveItem it was created with.
                            clearItemListener();
                        }
                        // An empty page in load-more mode leaves the count unchanged. For example,
                        // 30 rows stay at 30, so the footer stays enabled.
                        if (items != null && items.size() != 0) {
                            mLives.addAll(items);
                        }

                    }
                } catch (Exception e) {

                }

                if (mLives.size() % pageNum == 0&&mLives.size()!=0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(listDataChange);

            }
        });
    }

    /**
     * One shared instance is posted for every load result; it carries no data.
     */
    private ListDataChange listDataChange = new ListDataChange();

    /**
     * A single flag switches every row at once between real items and the empty placeholder.
     */
    private boolean haveListData = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(ListDataChange listDataChange) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        if (mLives != null) {
            mLives.remove(null);
        }
        if (mLives == null || mLives.size() == 0) {
            haveListData = false;
            mLives.add(null);
            loadBitmap();
        } else {
            haveListData = true;
            clearBitmapData();
        }
        mLiveAdapter.notifyDataSetChanged();
    }

    private ExecutorService mExecutorService;

    private BitmapData bitmapData;

    /**
     * The pool is created lazily on first use. The method returns early when bitmapData is already
     * set, so a placeholder shown again reuses the decoded bitmap or the decode still running.
     */
    private void loadBitmap() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        if (bitmapData != null) {
            return;
        }
        final BitmapData data = new BitmapData();
        bitmapData = data;
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Decoding happens on the worker thread. The result is posted and delivered to
                // onLoadBitmap on the main thread.
                Bitmap bitmap = BitmapLoader.decodeResource(getResources(), R.drawable.no_attention);
                synchronized (data) {
                    if (bitmapData != data) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        return;
                    }
                    data.bitmap = bitmap;
                }
                EventBus.getDefault().post(data);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData bitmapData) {
        if (bitmapData == null) {
            return;
        }
        Bitmap bitmap = bitmapData.bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (mNoUserImageView != null) {
            mNoUserImageView.setImageBitmap(bitmap);
        }
    }

    private void showNoUserBitmap() {
        // Binding and decoding can finish in either order. Binding calls this method and decoding
        // posts the event, so whichever finishes second puts the image on screen.
        onLoadBitmap(bitmapData);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops load or bitmap events from reaching this fragment while it is
        // torn down.
        EventBus.getDefault().unregister(this);
        clearItemListener();
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        clearBitmapData();
        super.onDestroy();
    }

    /**
     * Recycles the placeholder bitmap and clears the reference, so the next empty state decodes a
     * fresh copy.
     */
    private void clearBitmapData() {
        BitmapData data = bitmapData;
        if (data != null) {
            synchronized (data) {
                Bitmap bitmap = data.bitmap;
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                bitmapData = null;
            }
        }
    }

    /**
     * One holder type serves both layouts. findViewById returns null for ids missing from the
     * inflated layout, so in placeholder mode only itemView and noUserImage are used.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView coverImage;
        public RelativeLayout userLayout;
        public TextView locationText;
        public LinearLayout numLayout;
        public TextView numText;
        public BiaoQianView tagView;
        public ImageView statusImage;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
        public ImageView noUserImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            userLayout = (RelativeLayout) itemView.findViewById(R.id.userRL);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            locationText = (TextView) itemView.findViewById(R.id.tv_location);
            numLayout = (LinearLayout) itemView.findViewById(R.id.numLL);
            numText = (TextView) itemView.findViewById(R.id.tv_num);
            tagView = (BiaoQianView) itemView.findViewById(R.id.bqview);
            statusImage = (ImageView) itemView.findViewById(R.id.iv_status);
            image1 = (ImageView) itemView.findViewById(R.id.iv_img1);
            image2 = (ImageView) itemView.findViewById(R.id.iv_img2);
            image3 = (ImageView) itemView.findViewById(R.id.iv_img3);
            image4 = (ImageView) itemView.findViewById(R.id.iv_img4);
            noUserImage = (ImageView) itemView.findViewById(R.id.iv_nouser);
        }
    }

    // 无关注时点击，通知切换到热门
    private AttentToHotEvent attentToHotEvent;
    private View.OnClickListener noUserClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Created lazily, and the same event instance is reused for every tap.
            if (attentToHotEvent == null) {
                attentToHotEvent = new AttentToHotEvent();
            }
            EventBus.getDefault().post(attentToHotEvent);
        }
    };

    /**
     * Each of the four images is shown only when its URL is non-empty. Otherwise it is set
     * INVISIBLE, which keeps its space in the layout. Shown images are squares of half the cover
     * size, so a 1080-pixel-wide screen gives 540 by 540.
     */
    private void showItemGame(ItemViewHolder holder, LiveItem item, User user) {
        if (TextUtils.isEmpty(item.img1)) {
            holder.image1.setVisibility(View.INVISIBLE);
        } else {
            holder.image1.setVisibility(View.VISIBLE);
            holder.image1.getLayoutParams().height = mCoverSize / 2;
            holder.image1.getLayoutParams().width = holder.image1.getLayoutParams().height;

            ImageLoader.loadOriginal(getContext(), holder.image1, item.img1);
        }

        if (TextUtils.isEmpty(item.img2)) {
            holder.image2.setVisibility(View.INVISIBLE);
        } else {
            holder.image2.setVisibility(View.VISIBLE);
            holder.image2.getLayoutParams().height = mCoverSize / 2;
            holder.image2.getLayoutParams().width = holder.image2.getLayoutParams().height;

            ImageLoader.loadOriginal(getContext(), holder.image2, item.img2);
        }

        if (TextUtils.isEmpty(item.img3)) {
            holder.image3.setVisibility(View.INVISIBLE);
        } else {
            holder.image3.setVisibility(View.VISIBLE);
            holder.image3.getLayoutParams().height = mCoverSize / 2;
            holder.image3.getLayoutParams().width = holder.image3.getLayoutParams().height;

            ImageLoader.loadOriginal(getContext(), holder.image3, item.img3);
        }

        if (TextUtils.isEmpty(item.img4)) {
            holder.image4.setVisibility(View.INVISIBLE);
        } else {
            holder.image4.setVisibility(View.VISIBLE);
            holder.image4.getLayoutParams().height = mCoverSize / 2;
            holder.image4.getLayoutParams().width = holder.image4.getLayoutParams().height;

            ImageLoader.loadOriginal(getContext(), holder.image4, item.img4);
        }
    }

    private void showItemYingXiang(ItemViewHolder holder, LiveItem item, User user) {
        holder.tagView.setYingXiang(item.yinxiang);
    }

    private void showItemLocation(ItemViewHolder holder, LiveItem item, User user) {
        if (TextUtils.isEmpty(item.location)) {
            holder.locationText.setText(getResources().getString(R.string.Location_failure_default));
        } else {
            holder.locationText.setText(item.location);
        }
    }

    private void showItemStatus(int position, ItemViewHolder holder, LiveItem item, User user) {
        // An empty endtime means the room is live. In that case the viewer count is shown and the
        // status icon is chosen in priority order: paid, then password-protected, then plain live.
        // Otherwise the count is hidden and the rest icon is used.
        if (TextUtils.isEmpty(item.endtime)) {
            holder.numText.setText(item.people_num);
            holder.numLayout.setVisibility(View.VISIBLE);

            if (item.isPayMode()) {
                holder.statusImage.setImageBitmap(BitmapCache.getBitmap(R.drawable.shoufei));
            } else if (!TextUtils.isEmpty(item.anchor.pwd)) {
                holder.statusImage.setImageBitmap(BitmapCache.getBitmap(R.drawable.mima));
            } else {
                holder.statusImage.setImageBitmap(BitmapCache.getBitmap(R.drawable.living));
            }

        } else {
            holder.numLayout.setVisibility(View.INVISIBLE);
            holder.statusImage.setImageBitmap(BitmapCache.getBitmap(R.drawable.rest));
        }
        // The cover's click target depends on endtime; see ItemClickListener.onClick.
        holder.coverImage.setOnClickListener(addItemListener(user.userid, item));
    }

    private void showItemUserInfo(ItemViewHolder holder, LiveItem item, User user) {
        holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
        holder.avatarView.setVipTime(user.vip_util);

        holder.infoView.setNickStyle(120, getResources().getColor(R.color.item_live_name_txt));
        holder.infoView.setNick(user.nickname);
        holder.infoView.setGender(user.gender);
        holder.infoView.setLevel(user.rank_id);

        // Sets the cover to a full-width square before loading, for example 1080 by 1080.
        holder.coverImage.getLayoutParams().width = mCoverSize;
        holder.coverImage.getLayoutParams().height = mCoverSize;

        ImageLoader.loadOriginal(getContext(), holder.coverImage, ApiUrls.getImageUrl(user.live_banner));
    }

    private HashMap<String, ItemClickListener> mUserInfoListeners;

    /**
     * Returns one listener per user id, so a row's user area and cover share the same instance.
     * The first LiveItem registered for an id is kept until clearItemListener runs on refresh or
     * destroy. Two items with the same anchor id would therefore both act on the first item.
     */
    private ItemClickListener addItemListener(String userId, LiveItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener listener = mUserInfoListeners.get(userId);
        if (listener == null) {
            listener = new ItemClickListener(item);
            mUserInfoListeners.put(userId, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private LiveItem item;

        public ItemClickListener(LiveItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id. The user area always opens the anchor's
            // profile. The cover opens the live room by its room number while live, and the
            // profile otherwise.
            switch (v.getId()) {
                case R.id.userRL:
                    UserInfoActivity.startFrom(getContext(), item.anchor.userid);
                    break;
                case R.id.iv_cover:
                    if (TextUtils.isEmpty(item.endtime)) {
                        Intent intent = new Intent();
                        intent.putExtra("roomnumber", item.anchor.haoma);
                        WatchLiveActivity.startFrom(getContext(), intent);
                    } else {
                        UserInfoActivity.startFrom(getContext(), item.anchor.userid);
                    }
                    break;

            }

        }
    }

    private ImageView mNoUserImageView;

    private class LiveAdapter extends BaseAdapter {
        public LiveAdapter(Context context, ArrayList<LiveItem> mDatas) {
            super(context, mDatas);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row reports the same type, taken from haveListData. Because the type changes
            // when the flag flips, notifyDataSetChanged makes the list inflate the other layout
            // rather than reuse old views.
            if (haveListData) {
                return 0;
            }
            return 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_live_home_attention, parent, false);

            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptyattention, parent, false);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return createLiveHolder(parent, itemView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createLiveHolder always builds an ItemViewHolder.
            bindLiveItem((ItemViewHolder) holder, position);
        }

        protected ItemViewHolder createLiveHolder(ViewGroup parent, View itemView, int viewType) {
            return new ItemViewHolder(itemView);
        }


        protected void bindLiveItem(ItemViewHolder holder, int position) {
            if (haveListData) {
                // In data mode, null entries are skipped rather than bound.
                LiveItem item = (LiveItem) getItem(position);
                if (item != null) {
                    User user = item.anchor;
                    showItemUserInfo(holder, item, user);
                    showItemLocation(holder, item, user);
                    showItemStatus(position, holder, item, user);
                    showItemYingXiang(holder, item, user);
                    showItemGame(holder, item, user);
                    holder.userLayout.setOnClickListener(addItemListener(user.userid, item));
                }
            } else {
                // The placeholder is sized to the RecyclerView's current size so it fills the
                // visible area. Its image view is kept so a bitmap decoded later can still be set,
                // and any bitmap decoded already is shown at once.
                holder.itemView.setOnClickListener(noUserClick);
                holder.itemView.getLayoutParams().height = rv_livelist.getHeight();
                holder.itemView.getLayoutParams().width = rv_livelist.getWidth();
                mNoUserImageView = holder.noUserImage;
                showNoUserBitmap();
            }
        }
    }

}
