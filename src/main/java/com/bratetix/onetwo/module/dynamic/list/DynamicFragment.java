/*
 * Shows a tag bar and a paged feed of posts fetched over HTTP. The feed is refreshed by pulling
 * down, extended by pulling up and filtered by the tapped tag. Tags load first; the first tag
 * becomes both the default and the selected tag, and only then is the feed queried with that tag's
 * id. Every HTTP callback ends by posting the shared tagListData or dynamicListData object on
 * EventBus, and the main-thread subscribers onTagsChange and onDynamicsChange then stop the
 * progress and pull indicators and rebind the adapters. Click listeners are cached per tag id or
 * post id in maps that are cleared whenever the matching list is reloaded.
 */
package com.bratetix.onetwo.module.dynamic.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.bratetix.onetwo.module.dynamic.NotifyDynamicEvent;
import com.bratetix.onetwo.module.dynamic.PublishDynamicEvent;
import com.bratetix.onetwo.module.dynamic.detail.DynamicDetailActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.common.TagItem;
import com.bratetix.onetwo.pojo.common.TagResponse;
import com.bratetix.onetwo.pojo.dynamic.DynamicItem;
import com.bratetix.onetwo.pojo.dynamic.DynamicListResponse;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.widget.activity.largepic.LargePicActivity;
import com.bratetix.onetwo.widget.activity.largepic.PicItem;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.InfoView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicFragment extends BaseFragment {

    private PullLayout pullView;
    private MyRecyclerView rv_dynamic;
    private MyRecyclerView rv_tags;

    /**
     * Backs TagAdapter and is filled only from a successful tag response. Whether it is empty
     * decides hasTag in onTagsChange.
     */
    private ArrayList<TagItem> mTags;
    private TagAdapter mTagsAdapter;
    /**
     * Text colours for the selected tag and for the other tags, read once in initTagList and
     * applied in TagAdapter.bindItem.
     */
    private int tagOnColor;
    private int tagNoColor;

    /**
     * Used only as a signal: posting it on EventBus delivers onTagsChange on the main thread, and
     * its contents are never read here.
     */
    private TagListData tagListData = new TagListData();

    /**
     * Backs DynamicAdapter and may hold a single null placeholder when empty, so code that
     * iterates it must skip nulls, as onNotifyDynamic does.
     */
    private ArrayList<DynamicItem> mDynamics;
    private DynamicAdapter mDynamicAdapter;
    /**
     * mDefaultTag is always the first tag of the last successful non-empty tag load, and
     * mSelectedTag starts equal to it; onPublishDynamic compares the two by reference.
     */
    private TagItem mDefaultTag;
    private TagItem mSelectedTag;

    /**
     * pageNo is the zero-based page sent as the page parameter and pageNum is the page size;
     * load-more derives pageNo from the current list size.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;

    /**
     * MODE_REFRESH makes a successful feed response replace the list and MODE_LOADMORE makes it
     * append; every caller sets it before calling queryDynamic.
     */
    private int currentMode = MODE_REFRESH;

    /**
     * Height in pixels given to each picture slot: one third of the screen width after 30dp has
     * been taken away.
     */
    private int itemPicSize;
    private DynamicListData dynamicListData = new DynamicListData();
    /**
     * Click listeners cached by tag id and by post id, so rebinding reuses one object per id. Both
     * maps are created lazily and are cleared on reload and in onDestroy.
     */
    private HashMap<String, TagClickListener> itemTagListeners;
    private HashMap<String, ItemClickListener> itemListener;

    /**
     * Created lazily and reused for every click, so extras from an earlier click stay on the
     * intent until they are overwritten.
     */
    private Intent largePhotoIntent;
    private Intent detailIntent;
    /**
     * Time of the last first tap on delete or report. It is shared by both buttons, so the
     * one-second confirm window spans either of them.
     */
    private long itemClickTime;
    /** Post whose first tap set itemClickTime; a tap on another post starts a new window. */
    private String itemClickId;

    /**
     * hasTag is true after a tag load that left tags. hasDynamic decides whether DynamicAdapter
     * shows real rows or the single empty view.
     */
    private boolean hasTag = false;
    private boolean hasDynamic = false;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_dynamic);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the MAIN-thread subscribers below; without this, the events posted by the HTTP
        // callbacks would never update the views. onDestroy undoes it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The adapters must be set before queryTags runs, because its callbacks end in handlers
        // that call notifyDataSetChanged on them.
        initTagList();
        initDynamicList();
        // This progress is dismissed in onTagsChange when no tags came back, otherwise in
        // onDynamicsChange after the feed request finishes.
        showProgress();
        queryTags();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_dynamic = (MyRecyclerView) findViewById(R.id.rv_dynamic);
        rv_tags = (MyRecyclerView) findViewById(R.id.rv_tags);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                // A refresh restarts from page 0 and replaces the list. With no tags loaded it
                // clears the feed and retries the tag request instead, and that request's success
                // then queries the feed.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                if (hasTag) {
                    queryDynamic();
                } else {
                    mDynamics.clear();
                    mDynamicAdapter.notifyDataSetChanged();
                    queryTags();
                }
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // Integer division gives the next page from what is already shown: 15 items with
                // pageNum 15 give page 1, and 30 items give page 2.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });
    }

    private void initTagList() {
        tagOnColor = getResources().getColor(R.color.dynamic_top_txt_on);
        tagNoColor = getResources().getColor(R.color.dynamic_top_txt_no);
        mTags = new ArrayList<>();
        // The adapter is handed mTags itself, so clearing and refilling mTags is what it shows
        // after notifyDataSetChanged.
        mTagsAdapter = new TagAdapter(getActivity(), mTags);
        // 0: horizontal orientation
        rv_tags.setLayoutManager(new LinearLayoutManager(getActivity(), 0, false));
        rv_tags.setAdapter(mTagsAdapter);
    }

    private void initDynamicList() {
        // Example: a 1080px-wide screen at density 3 gives (1080 - 90) / 3 = 330px per slot.
        itemPicSize = (DisplayUtil.getDisplayMetrics(getContext()).widthPixels - DisplayUtil.dpToPx(30.0F, getContext())) / 3;
        mDynamics = new ArrayList<>();
        // Like the tag adapter, this one shares mDynamics, so every change to the list must be
        // followed by notifyDataSetChanged.
        mDynamicAdapter = new DynamicAdapter(getActivity(), mDynamics);
        rv_dynamic.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_dynamic.setAdapter(mDynamicAdapter);
    }


    private void queryTags() {
        String url = ApiUrls.mainHostResolved + "w11/post/cate?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {

            // On failure the tag list is left untouched and the signal is still posted, so
            // onTagsChange can stop the progress when there are no tags.
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                EventBus.getDefault().post(tagListData);

            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    TagResponse response = gson.fromJson(result, TagResponse.class);
                    // api_code is compared as a string. Any other code, or an exception while
                    // parsing, leaves mTags and the tag listeners as they were.
                    if (response.getApi_code().equals("200")) {
                        mTags.clear();
                        clearTagListener();
                        // Only a non-empty tag list triggers the feed query. An empty one leaves
                        // mTags empty, so onTagsChange finishes the load without a feed.
                        if (response.data != null && response.data.size() != 0) {
                            mTags.addAll(response.data);
                            mDefaultTag = mTags.get(0);
                            mSelectedTag = mDefaultTag;
                            queryDynamic();
                        }
                    }
                } catch (Exception e) {
                }
                // Posted on every path, success or not, so the main-thread handler runs once per
                // tag request.
                EventBus.getDefault().post(tagListData);

            }
        });
    }

    private void queryDynamic() {

        // Sends page and num every time, and cateid only when a tag is selected. How the response
        // is applied depends on currentMode as set by the caller.
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("page", String.valueOf(pageNo));
        actionParam.addParam("num", String.valueOf(pageNum));
        if (mSelectedTag != null) {
            actionParam.addParam("cateid", mSelectedTag.id);
        }
        String url = ApiUrls.mainHostResolved + "w11/post/list/0?";
        HttpClient.getInstance().getAsync(url, actionParam, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                // The footer is enabled only when the list size is a positive multiple of the page
                // size: 30 items with pageNum 15 allow another pull-up, while 31 or 0 items do
                // not.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(dynamicListData);

            }

            @Override
            public void onSuccess(final String result) {
                // The list is changed on the main thread, where the adapter lays it out.
                pullView.post(new Runnable() {
                    @Override
                    public void run() {
                        showDynamics(result);
                    }
                });
            }

            private void showDynamics(String result) {
                try {
                    Gson gson = new Gson();
                    DynamicListResponse response = gson.fromJson(result, DynamicListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<DynamicItem> items = response.data;
                        // In refresh mode the old items and their cached click listeners are
                        // dropped together, so listeners keyed by id are rebuilt for the fresh
                        // data.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                            clearItemListener();
                        }

                        if (items != null && items.size() != 0) {
                            mDynamics.addAll(items);
                        }
                    }
                } catch (Exception e) {
                }
                // Same rule as on failure: a last page of 7 after 15 items gives 22, which
                // disables further loading.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(dynamicListData);

            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering here means events posted by HTTP callbacks that finish later are not
        // delivered to this fragment.
        EventBus.getDefault().unregister(this);
        clearTagListener();
        clearItemListener();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagsChange(TagListData listData) {
        // An empty tag list means the feed was never queried, so this branch finishes the load
        // itself. It sets the footer by the usual size rule and posts dynamicListData, so
        // onDynamicsChange stops the indicators and shows the empty view.
        if (mTags == null || mTags.size() == 0) {
            dismissProgress();
            hasTag = false;
            if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                pullView.setCanPullFoot(true);
            } else {
                pullView.setCanPullFoot(false);
            }
            EventBus.getDefault().post(dynamicListData);
        } else {
            // With tags present, the feed request started by queryTags is already under way and
            // will dismiss the progress itself.
            hasTag = true;
            mTagsAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicsChange(DynamicListData listData) {
        // Both indicators are finished whichever kind of load ran, since this handler cannot tell
        // a refresh from a load-more.
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // hasDynamic must be set before notifyDataSetChanged, because getItemViewType and bindItem
        // read it to choose between real rows and the empty layout.
        mDynamics.remove(null);
        if (mDynamics == null || mDynamics.size() == 0) {
            hasDynamic = false;
            // placeholder entry so the empty view gets shown
            mDynamics.add(null);
        } else {
            hasDynamic = true;
        }
        mDynamicAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallToScrollToTop(ScrollDynamicTop listData) {
        // Posted from elsewhere to jump the feed back to its first row without reloading it.
        rv_dynamic.scrollToPositionWithOffset(0,0);
    }

    /**
     * Returns one listener per tag id, creating and caching it on first use, so rebinding a tag
     * row attaches the same object.
     */
    private TagClickListener addTagClick(String id) {
        if (itemTagListeners == null) {
            itemTagListeners = new HashMap<>();
        }
        TagClickListener tagClickListener = itemTagListeners.get(id);
        if (tagClickListener == null) {
            tagClickListener = new TagClickListener(id);
            itemTagListeners.put(id, tagClickListener);
        }
        return tagClickListener;
    }

    private void clearTagListener() {
        if (itemTagListeners != null) {
            itemTagListeners.clear();
        }
    }

    /**
     * Fills the views shared by every row type. The like, delete and report buttons all get this
     * post's one cached listener, and onClick tells them apart by view id.
     */
    private void showCommonItem(int position, DynamicViewHolder holder, DynamicItem dynamicItem) {
        User user = dynamicItem.user;
        // The avatar URL is built from the user id together with update_avatar_time.
        holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
        holder.avatarView.setVipTime(user.vip_util);
        holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_dynamic_name_txt));

        holder.infoView.setNick(user.nickname);
        holder.infoView.setGender(user.gender);
        holder.infoView.setLevel(user.rank_id);
        // created_at is in seconds and DateUtil.format takes milliseconds, so 1500000000 becomes
        // 1500000000000.
        long time = dynamicItem.created_at * 1000L;
        holder.timeView.setText(DateUtil.formatTime(time, "yyyy-MM-dd HH:mm:ss"));

        // like_num and comment_num are strings, so they are shown as plain text; likeDyanmic
        // parses like_num back to an int.
        holder.likeCountView.setText(dynamicItem.like_num);
        holder.commentCountView.setText(dynamicItem.comment_num);
        holder.likeView.setOnClickListener(addItemListener(dynamicItem.id, dynamicItem));
        holder.deleteView.setOnClickListener(addItemListener(dynamicItem.id, dynamicItem));
        holder.reportView.setOnClickListener(addItemListener(dynamicItem.id, dynamicItem));
        // Only the author sees delete, and everyone else sees report; the check compares ids with
        // the logged-in user held by App.
        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.reportView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
            holder.reportView.setVisibility(View.VISIBLE);
        }
    }

    private void showLivingItem(int position, DynamicViewHolder holder, DynamicItem dynamicItem) {

    }

    /**
     * Fills thumbnail slots from getImgs_thumb. The list must hold at most nine entries, the size
     * of the slot array.
     */
    private void showPicItem(int position, DynamicViewHolder holder, DynamicItem dynamicItem) {
        holder.contentView.setText(dynamicItem.content);
        ArrayList<String> thumb_list = dynamicItem.getImgs_thumb();
        int picCount = 0;
        if (thumb_list != null && thumb_list.size() != 0) {
            picCount = thumb_list.size();
        }
        ImageView[] imageViews = new ImageView[9];
        imageViews[0] = holder.pic1;
        imageViews[1] = holder.pic2;
        imageViews[2] = holder.pic3;
        imageViews[3] = holder.pic4;
        imageViews[4] = holder.pic5;
        imageViews[5] = holder.pic6;
        imageViews[6] = holder.pic7;
        imageViews[7] = holder.pic8;
        imageViews[8] = holder.pic9;

        // Each shown slot gets the fixed itemPicSize height and the post's cached listener, which
        // maps the slot's view id to a picture index in onClick.
        for (int i = 0; i < picCount; i++) {
            ImageLoader.loadOriginal(getContext(), imageViews[i], thumb_list.get(i));
            imageViews[i].setVisibility(View.VISIBLE);
            imageViews[i].getLayoutParams().height = itemPicSize;
            imageViews[i].setOnClickListener(addItemListener(dynamicItem.id, dynamicItem));
        }


        // unused slots in the last partially filled row stay invisible to keep the grid aligned
        for (int i = picCount; i < 9; i++) {
            // Examples: 2 pictures leave slot 2 INVISIBLE and slots 3 to 8 GONE; 4 pictures leave
            // slots 4 and 5 INVISIBLE; exactly 3, 6 or 9 pictures leave none INVISIBLE; 0 pictures
            // leave slots 0 to 2 INVISIBLE.
            if (picCount<3 && i<3||picCount<6 && picCount >3&&i<6 ||picCount<9 && picCount >6&&i<9 ) {
                imageViews[i].setVisibility(View.INVISIBLE);
            }else{
                imageViews[i].setVisibility(View.GONE);
            }
            // Listeners are removed from unused slots because the holder may be recycled from a
            // row that had more pictures.
            imageViews[i].setOnClickListener(null);
        }
        // A tap on the row itself reaches the detail case in onClick only when the row root's id
        // is itemRL.
        holder.itemView.setOnClickListener(addItemListener(dynamicItem.id, dynamicItem));
    }

    private void showVideoItem(int position, DynamicViewHolder holder, DynamicItem dynamicItem) {
        User user = dynamicItem.user;
        // The cover is the author's live_banner image rather than a per-post picture, loaded
        // resized to 310 by 250.
        ImageLoader.loadResized((Object) getContext(), holder.videoView, 310, 250, ApiUrls.getImageUrl(user.live_banner));
        holder.numView.setText(dynamicItem.view_num);
        // Uploaded videos show their text with the Dynamic_txt_1 label; others hide the text and
        // use Dynamic_txt_2.
        if (dynamicItem.isUpLoad()) {
            holder.typeView.setText(getResources().getString(R.string.Dynamic_txt_1));
            holder.contentView.setText(dynamicItem.content);
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.typeView.setText(getResources().getString(R.string.Dynamic_txt_2));
            holder.contentView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(addItemListener(dynamicItem.id, dynamicItem));
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public TagViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Selecting a tag restarts the feed at page 0 in refresh mode for that tag's id. stopScroll
     * keeps a running fling from carrying on past the jump to the top.
     */
    private class TagClickListener implements View.OnClickListener {
        private String id;

        public TagClickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            rv_dynamic.stopScroll();
            // The loop does not break, so if ids repeat, the last matching tag is selected; with
            // no match, mSelectedTag stays as it was.
            for (TagItem item : mTags) {
                if (item.id.equals(id)) {
                    mSelectedTag = item;
                }
            }
            // Rebinding every tag recolours both the old and the new selection.
            mTagsAdapter.notifyDataSetChanged();
            rv_dynamic.scrollToPositionWithOffset(0, 0);
            pageNo = 0;
            currentMode = MODE_REFRESH;
            showProgress();
            queryDynamic();
        }
    }

    private class TagAdapter extends BaseAdapter {
        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TagViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return newViewHolder(parent, itemView, viewType);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_tag, parent, false);
        }

        protected TagViewHolder newViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new TagViewHolder(itemView);
        }

        protected void bindItem(TagViewHolder holder, int position) {
            TagItem item = (TagItem) getItem(position);
            holder.nameView.setText(item.name);
            // mSelectedTag is set to the first tag in the same step that fills mTags, before this
            // adapter is notified, so it is non-null whenever rows exist.
            if (item.id.equals(mSelectedTag.id)) {
                holder.nameView.setTextColor(tagOnColor);
            } else {
                holder.nameView.setTextColor(tagNoColor);
            }
            holder.itemView.setOnClickListener(addTagClick(item.id));
        }

        public TagAdapter(Context mContext, ArrayList<TagItem> mList) {
            super(mContext, mList);
        }
    }

    private class DynamicViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public InfoView infoView;
        public TextView timeView;
        public TextView contentView;

        public ImageView likeView;
        public TextView likeCountView;

        public ImageView commentView;
        public TextView commentCountView;

        public ImageView reportView;
        public ImageView deleteView;

        public ImageView pic1;
        public ImageView pic2;
        public ImageView pic3;
        public ImageView pic4;
        public ImageView pic5;
        public ImageView pic6;
        public ImageView pic7;
        public ImageView pic8;
        public ImageView pic9;

        public TextView numView;
        public TextView typeView;
        public ImageView videoView;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);

            likeView = (ImageView) itemView.findViewById(R.id.iv_like);
            likeCountView = (TextView) itemView.findViewById(R.id.tv_like_count);

            commentView = (ImageView) itemView.findViewById(R.id.iv_comment);
            commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_count);

            reportView = (ImageView) itemView.findViewById(R.id.iv_report);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);


            pic1 = (ImageView) itemView.findViewById(R.id.iv_img1);
            pic2 = (ImageView) itemView.findViewById(R.id.iv_img2);
            pic3 = (ImageView) itemView.findViewById(R.id.iv_img3);
            pic4 = (ImageView) itemView.findViewById(R.id.iv_img4);
            pic5 = (ImageView) itemView.findViewById(R.id.iv_img5);
            pic6 = (ImageView) itemView.findViewById(R.id.iv_img6);
            pic7 = (ImageView) itemView.findViewById(R.id.iv_img7);
            pic8 = (ImageView) itemView.findViewById(R.id.iv_img8);
            pic9 = (ImageView) itemView.findViewById(R.id.iv_img9);


            numView = (TextView) itemView.findViewById(R.id.tv_num);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            videoView = (ImageView) itemView.findViewById(R.id.iv_video);
        }
    }

    private class DynamicAdapter extends BaseAdapter {
        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DynamicViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return newViewHolder(parent, itemView, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Type codes: 0 is live, 1 is video, 2 is picture and 3 is the empty view;
            // createItemView inflates the layout matching each code.
            if (hasDynamic) {
                DynamicItem dynamicItem = (DynamicItem) getItem(position);
                if (dynamicItem.isLiving()) {
                    return 0;
                } else if (dynamicItem.isVideo()) {
                    return 1;
                }
                return 2;
            } else {
                // Every position gets type 3 while hasDynamic is false, which is the case when the
                // list holds only the null placeholder.
                return 3;
            }

        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (hasDynamic) {
                if (viewType == 0) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_live, parent, false);
                } else if (viewType == 1) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_video, parent, false);
                } else {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_pic, parent, false);
                }
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        protected DynamicViewHolder newViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new DynamicViewHolder(itemView);
        }

        protected void bindItem(DynamicViewHolder holder, int position) {
            if (hasDynamic) {
                DynamicItem dynamicItem = (DynamicItem) getItem(position);
                // A null entry is skipped and the holder is left as it was.
                if (dynamicItem != null) {
                    showCommonItem(position, holder, dynamicItem);
                    if (dynamicItem.isLiving()) {
                        showLivingItem(position, holder, dynamicItem);
                    } else if (dynamicItem.isVideo()) {
                        showVideoItem(position, holder, dynamicItem);
                    } else {
                        showPicItem(position, holder, dynamicItem);
                    }
                }
            } else {
                // The empty view is stretched to the recycler's current size so it fills the feed
                // area; both sizes are 0 if the recycler has not been laid out yet.
                holder.itemView.getLayoutParams().height = rv_dynamic.getHeight();
                holder.itemView.getLayoutParams().width = rv_dynamic.getWidth();
            }

        }

        public DynamicAdapter(Context mContext, ArrayList<DynamicItem> mList) {
            super(mContext, mList);
        }
    }

    /**
     * Built once per post id and cached by addItemListener, so pics reflects the item as it was
     * when the listener was first created, until a refresh clears the cache.
     */
    private class ItemClickListener implements View.OnClickListener {
        private DynamicItem item;
        private ArrayList<PicItem> pics;

        public ItemClickListener(DynamicItem item) {
            this.item = item;
            // Pairs each full-size URL in imgs with the thumbnail at the same index, so
            // getImgs_thumb must hold at least as many entries as imgs.
            ArrayList<String> imgs = item.imgs;
            pics = new ArrayList<>();
            if (imgs != null && imgs.size() != 0) {
                for (int i = 0; i < imgs.size(); i++) {
                    PicItem picItem = new PicItem();
                    picItem.large = imgs.get(i);
                    picItem.thum = item.getImgs_thumb().get(i);
                    pics.add(picItem);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (largePhotoIntent == null) {
                largePhotoIntent = new Intent();
            }
            if (detailIntent == null) {
                detailIntent = new Intent();
            }

            // One listener serves every clickable view of a row, so the clicked view's id picks
            // the action. Picture slots pass their zero-based index, together with the full
            // picture list, to LargePicActivity.
            switch (v.getId()) {
                case R.id.iv_img1:
                    largePhotoIntent.putExtra("position", 0);
                    largePhotoIntent.putExtra("list", pics);
                    LargePicActivity.startFrom(getContext(), largePhotoIntent);
                    break;
                case R.id.iv_img2:
                    largePhotoIntent.putExtra("position", 1);
                    largePhotoIntent.putExtra("list", pics);
                    LargePicActivity.startFrom(getContext(), largePhotoIntent);
                    break;
                case R.id.iv_img3:
                    largePhotoIntent.putExtra("position", 2);
                    largePhotoIntent.putExtra("list", pics);
                    LargePicActivity.startFrom(getContext(), largePhotoIntent);
                    break;
                case R.id.iv_img4:
                    largePhotoIntent.putExtra("position", 3);
                    largePhotoIntent.putExtra("list", pics);
                    LargePicActivity.startFrom(getContext(), largePhotoIntent);
                    break;
                case R.id.iv_img5:
                    largePhotoIntent.putExtra("position", 4);
                    largePhotoIntent.putExtra("list", pics);
                    LargePicActivity.startFrom(getContext(), largePhotoIntent);
                    break;
                case R.id.iv_img6:
                    largePhotoIntent.putExtra("position", 5);
                    largePhotoIntent.putExtra("list", pics);
                    LargePicActivity.startFrom(getContext(), largePhotoIntent);
                    break;
                case R.id.iv_img7:
                    largePhotoIntent.putExtra("position", 6);
                    largePhotoIntent.putExtra("list", pics);
                    LargePicActivity.startFrom(getContext(), largePhotoIntent);
                    break;
                case R.id.iv_img8:
                    largePhotoIntent.putExtra("position", 7);
                    largePhotoIntent.putExtra("list", pics);
                    LargePicActivity.startFrom(getContext(), largePhotoIntent);
                    break;
                case R.id.iv_img9:
                    largePhotoIntent.putExtra("position", 8);
                    largePhotoIntent.putExtra("list", pics);
                    LargePicActivity.startFrom(getContext(), largePhotoIntent);
                    break;
                // Opens the detail screen keyed by the post id.
                case R.id.itemRL:
                    detailIntent.putExtra("dynamicid", item.id);
                    DynamicDetailActivity.startFrom(getContext(), detailIntent);
                    break;
                case R.id.iv_like:
                    likeDyanmic(item);
                    break;
                case R.id.iv_delete:
                    deleteDynamic(item);
                    break;
                case R.id.iv_report:
                    reportDynamic(item.id);
                    break;
            }
        }
    }

    private ItemClickListener addItemListener(String id, DynamicItem item) {
        if (itemListener == null) {
            itemListener = new HashMap<>();
        }
        ItemClickListener clickListener = itemListener.get(id);
        if (clickListener == null) {
            clickListener = new ItemClickListener(item);
            itemListener.put(id, clickListener);
        }
        return clickListener;
    }

    private void clearItemListener() {
        if (itemListener != null) {
            itemListener.clear();
        }
    }

    /**
     * On success the like count is raised locally instead of re-fetched, so "7" becomes "8", and
     * the posted signal rebinds the rows.
     */
    private void likeDyanmic(DynamicItem item) {
        String url = ApiUrls.mainHostResolved + "w11/post/star/" + item.id + "?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(result, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        int like_num = Integer.valueOf(item.like_num);
                        like_num++;
                        item.like_num = String.valueOf(like_num);
                        EventBus.getDefault().post(dynamicListData);
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Dynamic_tip_1)));
                    }
                } catch (Exception e) {
                    // A non-numeric like_num also lands here, since Integer.valueOf throws
                    // NumberFormatException, and shows the parse-error toast.
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }

            }
        });
    }

    // the first tap only shows a tip; a second tap within a second sends the request
    private void deleteDynamic(DynamicItem item) {
        long currentTime = DateUtil.currentTimeMillis();
        long minTime = 1000;
        // Example: a first tap at 5000 ms shows the tip and stores 5000. A second tap at 5600 is
        // under 1000 ms later and sends the request. A tap at 6200 instead only restarts the
        // window.
        if (currentTime - itemClickTime < minTime && item.id.equals(itemClickId)) {
            itemClickTime = 0;
            String url = ApiUrls.mainHostResolved + "w11/post/delete/" + item.id + "?";
            HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {

                @Override
                public void onFailure(Throwable t) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        Gson gson = new Gson();
                        ResponseResult responseResult = gson.fromJson(result, ResponseResult.class);
                        if (responseResult.getApi_code().equals("200")) {
                            // Removes this exact object from the list, then disables the footer,
                            // so pull-up loads nothing more until a later load sets the footer
                            // again.
                            mDynamics.remove(item);
                            pullView.setCanPullFoot(false);
                            EventBus.getDefault().post(dynamicListData);
                        } else {
                            showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Dynamic_tip_2)));
                        }
                    } catch (Exception e) {
                        showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    }

                }
            });
        } else {
            showToastShort(getResources().getString(R.string.Dynamic_tip_8));
            itemClickTime = currentTime;
            itemClickId = item.id;
        }
    }

    // the first tap only shows a tip; a second tap within a second sends the request
    private void reportDynamic(String id) {
        long currentTime = DateUtil.currentTimeMillis();
        long minTime = 1000;
        // Same two-tap window as deleteDynamic, using the same shared itemClickTime.
        if (currentTime - itemClickTime < minTime && id.equals(itemClickId)) {
            itemClickTime = 0;
            String url = ApiUrls.mainHostResolved + "w11/report/post/" + id + "?";
            HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {

                @Override
                public void onFailure(Throwable t) {
                    showToastShort(getResources().getString(R.string.Tip_Net_E));
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        Gson gson = new Gson();
                        ResponseResult responseResult = gson.fromJson(result, ResponseResult.class);
                        // The server message is shown whatever the api_code is, with Dynamic_tip_3
                        // passed to getApi_msg as the fallback text.
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Dynamic_tip_3)));
                    } catch (Exception e) {
                        showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    }

                }
            });
        } else {
            showToastShort(getResources().getString(R.string.Dynamic_tip_7));
            itemClickTime = currentTime;
            itemClickId = id;
        }

    }

    // reload only when the published dynamic belongs to the selected tag
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishDynamic(PublishDynamicEvent event) {
        boolean needNotify = false;
        if (mSelectedTag != null) {
            if (TextUtils.isEmpty(event.tagId)) {
                // A post without a tag matches only the default tag, compared by reference to the
                // object chosen at the last tag load.
                needNotify = mSelectedTag == mDefaultTag;
            } else {
                needNotify = mSelectedTag.id.equals(event.tagId);
            }
        }
        if (needNotify) {
            // Runs the same reload as a tag tap: back to the top, page 0, refresh mode.
            rv_dynamic.scrollToPositionWithOffset(0, 0);
            pageNo = 0;
            currentMode = MODE_REFRESH;
            showProgress();
            queryDynamic();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDynamic(NotifyDynamicEvent event) {

        // Updates the matching post's counts in place from another screen's event. Null entries
        // are skipped so the placeholder is ignored, and all rows are rebound because the item's
        // position is not tracked.
        for (DynamicItem item : mDynamics) {
            if (item == null) {
                continue;
            }
            if (item.id.equals(event.dynamicId)) {
                item.like_num = event.like_num;
                item.comment_num = event.comment_num;
            }
        }
        mDynamicAdapter.notifyDataSetChanged();
    }
}
