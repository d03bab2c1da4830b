/*
 * Lists the signed-in user's own posts in a pull-to-refresh list, loading them page by page from
 * the server, and lets the user like, report or delete each one. Every load ends by posting the
 * shared dynamicListData object on EventBus, whether it succeeded or failed. onDynamicsChange then
 * runs on the main thread: it stops the pull animations, puts a single null placeholder into an
 * empty list and redraws the adapter. The adapter picks a live, video, picture or empty-page
 * layout from each item and hasDynamic. Clickable views get a per-post ItemClickListener cached by
 * post id, and the like and delete calls post the same event to redraw.
 */
package com.bratetix.onetwo.module.dynamic.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.dynamic.NotifyDynamicEvent;
import com.bratetix.onetwo.module.dynamic.detail.DynamicDetailActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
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
import lib.util.DisplayUtil;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我自己的发布
 */
public class MyPublishActivity extends BaseActivity {

    /**
     * currentMode decides what a successful response does: MODE_REFRESH replaces the list contents
     * and MODE_LOADMORE appends to them.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;

    private ImageView iv_back;

    /**
     * Both intents are created on the first click and reused afterwards; each click puts its own
     * "position", "list" or "dynamicid" extra before starting, so a later click overwrites the
     * earlier value.
     */
    private Intent largePhotoIntent;//大图浏览
    private Intent detailIntent;//动态详情
    /**
     * itemClickTime and itemClickId are shared by reportDynamic and deleteDynamic to implement the
     * two-tap confirmation: a second tap on the same post id within 1000 ms goes ahead.
     */
    private long itemClickTime;//记录列表item被点击的时间
    private String itemClickId;//记录被点击的动态id

    private PullLayout pullView;
    // 动态列表
    private MyRecyclerView rv_dynamic;
    /**
     * Pixel width of one picture cell, computed in initDynamicList and applied as the height of
     * each visible picture view.
     */
    private int itemPicSize;//动态图片item尺寸

    /**
     * The same list object is handed to the adapter, so changes here show up after
     * notifyDataSetChanged; when there are no posts it holds one null placeholder.
     */
    private ArrayList<DynamicItem> mDynamics;
    private DynamicAdapter mDynamicAdapter;

    // 保存item的点击事件监听
    private HashMap<String, ItemClickListener> itemListener;

    /**
     * pageNo is the zero-based page index sent as "page"; pageNum, the page size sent as "num",
     * also decides whether loading more is offered.
     */
    private int pageNo = 0;
    private int pageNum = 15;

    /**
     * One instance is posted for every list change; onDynamicsChange does not read its contents,
     * so it serves only as a signal.
     */
    private DynamicListData dynamicListData = new DynamicListData();


    /**
     * Set by the pull listener before each query; the first query from afterOnCreate runs with the
     * initial MODE_REFRESH.
     */
    private int currentMode = MODE_REFRESH; // 0-刷新  1-加载更多

    /**
     * Written only in onDynamicsChange and read by the adapter for view type, layout and binding,
     * so it must match the list contents at the moment the adapter redraws.
     */
    private boolean hasDynamic = false;//返回数据中是否存在动态

    /**
     * Reuses the caller's intent so its extras reach this screen, only retargeting its class; a
     * null intent is replaced by a fresh one.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MyPublishActivity.class);
        } else {
            intent.setClass(context, MyPublishActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.activity_mypublish);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Paired with the unregister in onDestroy; the fetch, like and delete callbacks depend on
        // this subscription to get the screen updated.
        EventBus.getDefault().register(this);
        super.onCreate(bundle);
    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        // Must come before queryDynamic, because the request callbacks and onDynamicsChange use
        // mDynamics and mDynamicAdapter.
        initDynamicList();
        // Dismissed in onDynamicsChange, which is reached after both success and failure of the
        // query.
        showProgress();
        queryDynamic();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_dynamic = (MyRecyclerView) findViewById(R.id.rv_dynamic);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                // A refresh starts again at page 0, and its successful response clears the list
                // before adding the new page.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // The next page index comes from the number of loaded rows by integer division;
                // with 30 rows and pageNum 15 this gives 30 / 15 = 2, the third page.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops event delivery to the destroyed activity, and clearing the map drops
        // the cached listeners together with the items they hold.
        EventBus.getDefault().unregister(this);
        clearItemListener();
        super.onDestroy();
    }

    private void initDynamicList() {
        // Screen width minus 30dp, split across three columns; on a 1080-pixel-wide screen where
        // 30dp is 90 px, (1080 - 90) / 3 = 330 px per cell.
        itemPicSize = (DisplayUtil.getDisplayMetrics(this).widthPixels - DisplayUtil.dpToPx(30.0F, this)) / 3;
        mDynamics = new ArrayList<>();
        mDynamicAdapter = new DynamicAdapter(this, mDynamics);
        rv_dynamic.setLayoutManager(new LinearLayoutManager(this));
        rv_dynamic.setAdapter(mDynamicAdapter);
    }

    /**
     * 查询动态列表
     */
    private void queryDynamic() {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("page", String.valueOf(pageNo));
        params.addParam("num", String.valueOf(pageNum));

        // Requests the posts of the signed-in user, whose id is taken from the app's user info,
        // with the page and num parameters added above.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/post/list/" + App.getApp().getUserInfo().userid + "?", params, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                // On failure the list is kept as it was; the footer pull is enabled only when the
                // row count is a non-zero multiple of pageNum, so 30 rows enables it and 22 rows
                // or 0 rows disables it.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                // Posting the event even on failure makes onDynamicsChange stop the spinners and
                // dismiss the progress view.
                EventBus.getDefault().post(dynamicListData);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Any exception here is swallowed, for example unparseable JSON or a missing
                    // api_code, and the list stays as it was before this response.
                    DynamicListResponse dynamicListResponse = new Gson().fromJson(result, DynamicListResponse.class);
                    String api_code = dynamicListResponse.getApi_code();
                    if (api_code.equals("200")) {
                        ArrayList<DynamicItem> dynamics;
                        dynamics = dynamicListResponse.data;
                        // Outside load-more the list is replaced, and the cached listeners are
                        // dropped with it, because they hold the previous DynamicItem objects
                        // under the same ids.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                            clearItemListener();
                        }
                        // A refresh that returns no data leaves the list empty, and
                        // onDynamicsChange then shows the empty layout.
                        if (dynamics != null && dynamics.size() != 0) {
                            mDynamics.addAll(dynamics);
                        }
                    }
                } catch (Exception e) {
                }

                // A full last page suggests there may be more: 15 + 15 = 30 rows keeps the footer
                // pull on, while 15 + 7 = 22 rows turns it off.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }

                // Posted whether or not the response parsed, so the list and the pull state are
                // redrawn in both cases.
                EventBus.getDefault().post(dynamicListData);
            }

        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicsChange(DynamicListData dynamicListData) {
        // Both finishers are called because the event does not say whether a refresh or a
        // load-more triggered it.
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();

        // Removes the first null, which is the placeholder added by an earlier empty state, so it
        // is not counted as a post before the emptiness check.
        mDynamics.remove(null);
        if (mDynamics != null && mDynamics.size() != 0) {
            hasDynamic = true;
        } else {
            hasDynamic = false;
            // The single null row gives the adapter exactly one position, which it renders with
            // the empty-data layout.
            mDynamics.add(null);
        }

        mDynamicAdapter.notifyDataSetChanged();
    }

    /**
     * View types are 0 for live, 1 for video, 2 for picture posts and 3 for the empty page; type 3
     * is chosen from hasDynamic alone, without reading the item.
     */
    private class DynamicAdapter extends com.bratetix.onetwo.application.base.BaseAdapter {

        public DynamicAdapter(Context context, ArrayList<DynamicItem> arrayList) {
            super(context, arrayList);
        }

        @Override
        public int getItemViewType(int position) {
            // While hasDynamic is false every position gets type 3, which is how the null
            // placeholder row avoids being cast and queried.
            if (hasDynamic) {
                DynamicItem item = (DynamicItem) getItem(position);

                // 正在直播
                if (item.isLiving()) {
                    return 0;
                }
                // 短视频
                else if (item.isVideo()) {
                    return 1;
                }
                // 普通图片item
                else {
                    return 2;
                }
            }
            return 3;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewtype) {
            if (hasDynamic) {
                // 正在直播
                if (viewtype == 0) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_live, parent, false);
                }
                // 短视频
                else if (viewtype == 1) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_video, parent, false);
                }
                // 普通图片item
                else {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_pic, parent, false);
                }
            }
            return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            // A single holder class serves all four layouts; findViewById leaves null any field
            // whose id the inflated layout lacks.
            return new DynamicItemHolder(convertView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The shared header, counts and buttons are bound first, and then the part specific to
            // the item's type.
            if (hasDynamic) {
                DynamicItem item = (DynamicItem) getItem(position);
                if (item != null) {
                    showCommonItem(position, (DynamicItemHolder) holder, item);

                    // 正在直播
                    if (item.isLiving()) {
                        showLivingItem(position, (DynamicItemHolder) holder, item);
                    }
                    // 短视频
                    else if (item.isVideo()) {
                        showVideoItem(position, (DynamicItemHolder) holder, item);
                    }
                    // 普通图片item
                    else {
                        showPicItem(position, (DynamicItemHolder) holder, item);
                    }
                }
            } else {
                // Stretches the empty-data row to the recycler view's current size so the empty
                // layout fills the visible area.
                holder.itemView.getLayoutParams().height = rv_dynamic.getHeight();
                holder.itemView.getLayoutParams().width = rv_dynamic.getWidth();
            }
        }
    }

    /**
     * 显示公共部分UI
     */
    private void showCommonItem(int position, DynamicItemHolder holder, DynamicItem item) {

        // 主播信息
        User anchorinfo = item.user;

        // 头像
        String avatarUrl = ApiUrls.getAvatarUrl(anchorinfo.userid, anchorinfo.update_avatar_time);
        // The avatar URL is built from the author's user id and avatar update time.
        holder.avatarView.setAvatarUrl(avatarUrl);
        holder.avatarView.setVipTime(anchorinfo.vip_util);

        // 信息 昵称 性别 等级
        holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_dynamic_name_txt));
        // The nickname style is set just above with size 140 and the item name color.
        holder.infoView.setNick(anchorinfo.nickname);
        holder.infoView.setGender(anchorinfo.gender);
        holder.infoView.setLevel(anchorinfo.rank_id);

        // created_at is treated as seconds and scaled to milliseconds for DateUtil.formatTime; a
        // value of 60 becomes 60000.
        long created_at = item.created_at;
        created_at = created_at * 1000L;
        String play_time = DateUtil.formatTime(created_at, "yyyy-MM-dd HH:mm:ss");
        holder.timeText.setText(play_time);
        // like_num and comment_num are strings and go straight to setText.
        holder.likeCountText.setText(item.like_num);
        holder.commentCountText.setText(item.comment_num);

        // 点赞
        holder.likeButton.setOnClickListener(addItemListener(item.id, item));
        // 删除
        holder.deleteButton.setOnClickListener(addItemListener(item.id, item));
        // 举报
        holder.reportButton.setOnClickListener(addItemListener(item.id, item));

        // Delete is shown only when the author is the signed-in user, report otherwise, so at most
        // one of the two buttons is visible per row.
        if (anchorinfo.userid.equals(App.getApp().getUserInfo().userid)) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.reportButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.reportButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示短视频内容
     */
    private void showVideoItem(int position, DynamicItemHolder holder, DynamicItem item) {

        User anchorinfo = item.user;

        // 显示封面图
        String imageUrl = ApiUrls.getImageUrl(anchorinfo.live_banner);
        // The cover comes from the author's live_banner field, loaded resized to 310 by 250.
        ImageLoader.loadResized((Object) this, holder.videoThumb, 310, 250, imageUrl);

        holder.viewCountText.setText(item.view_num);

        // 上传 || 录制
        if (item.isUpLoad()) {
            // Uploaded videos show the upload label and the post text; recorded videos show the
            // other label and hide the text.
            holder.typeText.setText(getResources().getString(R.string.Dynamic_txt_1));
            holder.contentText.setText(item.content);
            holder.contentText.setVisibility(View.VISIBLE);
        } else {
            holder.typeText.setText(getResources().getString(R.string.Dynamic_txt_2));
            holder.contentText.setVisibility(View.GONE);
        }

        // 点击item
        holder.itemView.setOnClickListener(addItemListener(item.id, item));

    }

    /**
     * 显示直播内容
     */
    private void showLivingItem(int position, DynamicItemHolder holder, DynamicItem item) {

    }

    /**
     * 显示普通图片内容
     */
    private void showPicItem(int position, DynamicItemHolder holder, DynamicItem item) {

        // 内容
        holder.contentText.setText(item.content);

        // 动态图片
        ArrayList<String> imgs_pic = item.getImgs_thumb();

        // size is the number of thumbnails to show, 0 when the list is null or empty, in which
        // case the first loop does nothing.
        int size = 0;
        if (imgs_pic == null || imgs_pic.size() == 0) {
            size = 0;
        } else {
            size = imgs_pic.size();
        }

        // Nine slots in fixed order, filled from index 0 upward by the thumbnails.
        ImageView[] views = {holder.picView1, holder.picView2, holder.picView3,
                holder.picView4, holder.picView5, holder.picView6, holder.picView7, holder.picView8, holder.picView9};
        // Each used slot gets its image, becomes visible, takes itemPicSize as its height and gets
        // the post's shared listener.
        for (int i = 0; i < size; i++) {
            String url = imgs_pic.get(i);
            ImageLoader.loadImage(this, views[i], url);
            views[i].setVisibility(View.VISIBLE);
            views[i].getLayoutParams().height = itemPicSize;
            // 点击图片
            views[i].setOnClickListener(addItemListener(item.id, item));

        }
        // Unused slots that complete a partly filled row of three stay INVISIBLE to keep the grid
        // spacing, and the rest become GONE; with size 2, slot 2 is INVISIBLE and slots 3 to 8 are
        // GONE, and with size 3, slots 3 to 8 are all GONE.
        for (int i = size; i < 9; i++) {
            if ((size < 3 && i < 3) || (size < 6 && size > 3 && i < 6) || (size < 9 && size > 6 && i < 9)) {
                views[i].setVisibility(View.INVISIBLE);
            } else {
                views[i].setVisibility(View.GONE);
            }
            // Clearing the listener keeps a hidden slot in a recycled holder from reacting to
            // clicks meant for an earlier post.
            views[i].setOnClickListener(null);
        }
        // 点击item
        holder.itemView.setOnClickListener(addItemListener(item.id, item));
    }


    /**
     * 动态列表item
     */
    private class DynamicItemHolder extends RecyclerView.ViewHolder {
        // 公共部分的UI
        public AvatarView avatarView;
        public InfoView infoView;
        public TextView timeText;
        public TextView contentText; // 文字描述
        public ImageView likeButton; // 点赞
        public TextView likeCountText;
        public ImageView commentButton; // 评论
        public TextView commentCountText;
        public ImageView reportButton; // 举报
        public ImageView deleteButton; // 删除
        public ImageView picView1, picView2, picView3, picView4, picView5, picView6, picView7, picView8, picView9;

        // 短视频
        public TextView viewCountText; // 访问量
        public TextView typeText; // 视频类型是否是上传
        public ImageView videoThumb; // 视频封面

        /**
         * Looks up the views of all content layouts in one place; the empty-data layout also gets
         * a holder, though nothing is bound to it.
         */
        public DynamicItemHolder(View contentView) {
            super(contentView);
            avatarView = (AvatarView) contentView.findViewById(R.id.avatarView);
            infoView = (InfoView) contentView.findViewById(R.id.infoView);
            timeText = (TextView) contentView.findViewById(R.id.tv_time);

            contentText = (TextView) contentView.findViewById(R.id.tv_content);
            likeButton = (ImageView) contentView.findViewById(R.id.iv_like);
            likeCountText = (TextView) contentView.findViewById(R.id.tv_like_count);
            commentButton = (ImageView) contentView.findViewById(R.id.iv_comment);
            commentCountText = (TextView) contentView.findViewById(R.id.tv_comment_count);
            reportButton = (ImageView) contentView.findViewById(R.id.iv_report);
            deleteButton = (ImageView) contentView.findViewById(R.id.iv_delete);

            picView1 = (ImageView) contentView.findViewById(R.id.iv_img1);
            picView2 = (ImageView) contentView.findViewById(R.id.iv_img2);
            picView3 = (ImageView) contentView.findViewById(R.id.iv_img3);
            picView4 = (ImageView) contentView.findViewById(R.id.iv_img4);
            picView5 = (ImageView) contentView.findViewById(R.id.iv_img5);
            picView6 = (ImageView) contentView.findViewById(R.id.iv_img6);
            picView7 = (ImageView) contentView.findViewById(R.id.iv_img7);
            picView8 = (ImageView) contentView.findViewById(R.id.iv_img8);
            picView9 = (ImageView) contentView.findViewById(R.id.iv_img9);

            viewCountText = (TextView) contentView.findViewById(R.id.tv_num);
            typeText = (TextView) contentView.findViewById(R.id.tv_type);
            videoThumb = (ImageView) contentView.findViewById(R.id.iv_video);

        }

    }


    /**
     * Returns the listener cached for a post id, creating the map and the listener on first use,
     * so the buttons, picture slots and row of one post share a single listener that dispatches on
     * the clicked view's id; the first item registered for an id is kept until clearItemListener
     * runs.
     */
    private ItemClickListener addItemListener(String key, DynamicItem item) {
        if (itemListener == null) {
            itemListener = new HashMap<String, ItemClickListener>();
        }
        ItemClickListener listener = itemListener.get(key);
        if (listener == null) {
            listener = new ItemClickListener(item);
            itemListener.put(key, listener);
        }
        return listener;
    }

    /**
     * Runs on a successful refresh and in onDestroy; the map may still be null if nothing was ever
     * bound.
     */
    private void clearItemListener() {
        if (itemListener != null) {
            itemListener.clear();
        }
    }

    /**
     * Bound to one post; it builds the picture list for the large-picture viewer once and routes
     * each click by view id.
     */
    private class ItemClickListener implements View.OnClickListener {

        private DynamicItem item;

        private ArrayList<PicItem> picItems;

        public ItemClickListener(DynamicItem item) {
            this.item = item;
            // Pairs the large image at index i with the thumbnail at the same index, so the
            // thumbnail list needs an entry for each large image.
            ArrayList<String> large = item.imgs;
            picItems = new ArrayList<PicItem>();
            if (large != null && large.size() != 0) {
                for (int i = 0; i < large.size(); i++) {
                    PicItem picItem = new PicItem();
                    picItem.large = large.get(i);
                    picItem.thum = item.getImgs_thumb().get(i);
                    picItems.add(picItem);
                }

            }
        }

        @Override
        public void onClick(View v) {
            // The intents are created on first use and then reused for every later click from any
            // row.
            if (largePhotoIntent == null) {
                largePhotoIntent = new Intent();
            }
            if (detailIntent == null) {
                detailIntent = new Intent();
            }

            // Picture slots 1 to 9 open the large-picture viewer at index 0 to 8 with the full
            // list; a click on any other id that is not listed does nothing.
            switch (v.getId()) {
                case R.id.iv_img1:
                    largePhotoIntent.putExtra("position", 0);
                    largePhotoIntent.putExtra("list", picItems);
                    LargePicActivity.startFrom(MyPublishActivity.this, largePhotoIntent);
                    break;
                case R.id.iv_img2:
                    largePhotoIntent.putExtra("position", 1);
                    largePhotoIntent.putExtra("list", picItems);
                    LargePicActivity.startFrom(MyPublishActivity.this, largePhotoIntent);
                    break;
                case R.id.iv_img3:
                    largePhotoIntent.putExtra("position", 2);
                    largePhotoIntent.putExtra("list", picItems);
                    LargePicActivity.startFrom(MyPublishActivity.this, largePhotoIntent);
                    break;
                case R.id.iv_img4:
                    largePhotoIntent.putExtra("position", 3);
                    largePhotoIntent.putExtra("list", picItems);
                    LargePicActivity.startFrom(MyPublishActivity.this, largePhotoIntent);
                    break;
                case R.id.iv_img5:
                    largePhotoIntent.putExtra("position", 4);
                    largePhotoIntent.putExtra("list", picItems);
                    LargePicActivity.startFrom(MyPublishActivity.this, largePhotoIntent);
                    break;
                case R.id.iv_img6:
                    largePhotoIntent.putExtra("position", 5);
                    largePhotoIntent.putExtra("list", picItems);
                    LargePicActivity.startFrom(MyPublishActivity.this, largePhotoIntent);
                    break;
                case R.id.iv_img7:
                    largePhotoIntent.putExtra("position", 6);
                    largePhotoIntent.putExtra("list", picItems);
                    LargePicActivity.startFrom(MyPublishActivity.this, largePhotoIntent);
                    break;
                case R.id.iv_img8:
                    largePhotoIntent.putExtra("position", 7);
                    largePhotoIntent.putExtra("list", picItems);
                    LargePicActivity.startFrom(MyPublishActivity.this, largePhotoIntent);
                    break;
                case R.id.iv_img9:
                    largePhotoIntent.putExtra("position", 8);
                    largePhotoIntent.putExtra("list", picItems);
                    LargePicActivity.startFrom(MyPublishActivity.this, largePhotoIntent);
                    break;
                // A row click reaches this case only when the clicked view's id is itemRL, and it
                // opens the detail screen for this post id.
                case R.id.itemRL:
                    detailIntent.putExtra("dynamicid", item.id);
                    DynamicDetailActivity.startFrom(MyPublishActivity.this, detailIntent);
                    break;
                case R.id.iv_like:
                    likeDyanmic(item);
                    break;
                case R.id.iv_report:
                    reportDynamic(item.id);
                    break;
                case R.id.iv_delete:
                    deleteDynamic(item);
                    break;
            }
        }

    }

    /**
     * 为item点赞
     */
    private void likeDyanmic(final DynamicItem item) {
        // Sends the like request for this post; the request carries no extra parameters.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/post/star/" + item.id + "?", (RequestParam) null, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    ResponseResult responseResult = new Gson().fromJson(result, ResponseResult.class);
                    String api_code = responseResult.getApi_code();
                    if (api_code.equals("200")) {
                        // On success the local count goes up by one, "7" becoming "8"; a
                        // non-numeric count throws, which the catch below reports as a parse
                        // error.
                        int count = Integer.valueOf(item.like_num);
                        item.like_num = String.valueOf(count + 1);
                        // Reposting the list event redraws the rows so the new count appears.
                        EventBus.getDefault().post(dynamicListData);
                    } else {
                        // The server message is shown, with the local like-failure string passed
                        // as the fallback text.
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Dynamic_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }

            }

        });
    }

    /**
     * 举报动态
     */
    private void reportDynamic(final String dynamic_id) {
        // 距上次点击超过1秒时只提示, 1秒内再次点击才真正举报
        long currentTime = DateUtil.currentTimeMillis();
        // The first tap, a tap on a different post, or a tap 1000 ms or more after the last one
        // only shows the hint and records the time and id; taps at 5000 ms and 5600 ms on the same
        // post differ by 600 ms and go on to report.
        if (currentTime - itemClickTime >= 1000 || !dynamic_id.equals(itemClickId)) {
            showToastShort(getResources().getString(R.string.Dynamic_tip_7));
            itemClickTime = currentTime;
            itemClickId = dynamic_id;
            return;
        }
        // Resetting the time means a third tap starts a new confirmation instead of reporting
        // again.
        itemClickTime = 0;
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/report/post/" + dynamic_id + "?", (RequestParam) null, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    ResponseResult responseResult = new Gson().fromJson(result, ResponseResult.class);
                    // The server's message is shown whatever the result code, with the local
                    // report string as fallback.
                    showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Dynamic_tip_3)));
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }

            }

        });
    }

    /**
     * 删除动态
     */
    private void deleteDynamic(final DynamicItem item) {
        // 距上次点击超过1秒时只提示, 1秒内再次点击才真正删除
        long currentTime = DateUtil.currentTimeMillis();
        // Same two-tap rule as reporting, keyed on this post's id and sharing the same time and id
        // fields.
        if (currentTime - itemClickTime >= 1000 || !item.id.equals(itemClickId)) {
            showToastShort(getResources().getString(R.string.Dynamic_tip_8));
            itemClickTime = currentTime;
            itemClickId = item.id;
            return;
        }
        // Resetting the time makes the next tap start a new confirmation.
        itemClickTime = 0;
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/post/delete/" + item.id + "?", (RequestParam) null, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    ResponseResult responseResult = new Gson().fromJson(result, ResponseResult.class);
                    String api_code = responseResult.getApi_code();
                    if (api_code.equals("200")) {

                        // The post is removed from the local list and the footer pull is turned
                        // off; the event then redraws the list, showing the empty layout if this
                        // was the last post.
                        mDynamics.remove(item);
                        pullView.setCanPullFoot(false);
                        EventBus.getDefault().post(dynamicListData);

                    } else {
                        // On a non-200 code the post stays in the list and the server message is
                        // shown, with the local delete-failure string as fallback.
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Dynamic_tip_2)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }

            }

        });
    }

    /**
     * 动态的点赞数或评论数变化, 通知列表刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDynamic(NotifyDynamicEvent notifyDynamic) {
        // Skips the null placeholder and copies both counts onto each row with the matching id
        // before redrawing.
        for (DynamicItem item : mDynamics) {
            if (item != null && item.id.equals(notifyDynamic.dynamicId)) {
                item.like_num = notifyDynamic.like_num;
                item.comment_num = notifyDynamic.comment_num;
            }
        }
        mDynamicAdapter.notifyDataSetChanged();
    }

}
