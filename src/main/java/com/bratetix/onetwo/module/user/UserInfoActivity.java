/*
 * Shows another user's profile screen: header details, up to three top contributor avatars and a
 * paged list of that user's posts. Three requests start together when the screen opens. Each
 * response fills an activity field and then posts one of the reused marker objects
 * (userDetailData, contribuListData, dynamicListData) on EventBus. MAIN-thread subscribers then
 * redraw from those fields, so every view change lands on the UI thread whatever thread the HTTP
 * callback runs on. Taps on post rows go to per-post listeners cached by post id. Follow, like,
 * delete and report update local state in place and re-post the same markers to refresh.
 */
package com.bratetix.onetwo.module.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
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
import com.bratetix.onetwo.api.NumberFormatter;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.dynamic.NotifyDynamicEvent;
import com.bratetix.onetwo.module.dynamic.detail.DynamicDetailActivity;
import com.bratetix.onetwo.module.message.chat.ChatActivity;
import com.bratetix.onetwo.module.personal.ContribuListData;
import com.bratetix.onetwo.module.rank.contribu.ContributionActivity;
import com.bratetix.onetwo.module.room.WatchLiveActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.dynamic.DynamicItem;
import com.bratetix.onetwo.pojo.dynamic.DynamicListResponse;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.rank.ContributionItem;
import com.bratetix.onetwo.pojo.rank.ContributionResponse;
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
import lib.recyclerview.AutoMeasureLinearLayoutManager;
import lib.recyclerview.LinearLayoutManager;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseActivity {
    private AppBarLayout appbar;
    private AvatarView avatarView;
    private InfoView infoView;
    private TextView tv_number;
    private TextView tv_cost;
    private TextView tv_contribute;
    private ImageView iv_more;
    private ImageView iv_back;
    private LinearLayout contributionLL;
    private TextView tv_chat;
    private PullLayout pullView;
    private MyRecyclerView rv_contribution;
    private MyRecyclerView rv_dynamic;
    private LinearLayout fansLL;
    private LinearLayout focusLL;
    private LinearLayout costLL;
    private TextView tv_fannum;
    private TextView tv_favnum;
    private TextView tv_follow;
    private TextView tv_enter;
    /**
     * Target user's id, read from the "userid" extra; every request URL and the self-checks
     * compare against it, so it must be set before afterOnCreate runs.
     */
    private String mUserId;
    /**
     * Null until the detail request returns and parses; the follow, chat and enter-room taps
     * return early while it is null.
     */
    private User mUserInfo;
    /**
     * Event marker that carries no data; posting it only triggers onUserInfoChange, which reads
     * mUserInfo.
     */
    private UserDetailData userDetailData = new UserDetailData();
    /**
     * Event marker that triggers onContribuListChange; the contributor rows themselves live in
     * mContributionItems.
     */
    private ContribuListData contribuListData = new ContribuListData();
    private TextView tv_costtip;
    /**
     * Zero-based page index sent to the post list request; refresh resets it to 0 and load-more
     * derives it from the current list size.
     */
    private int pageNo = 0;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    /**
     * Page size for post requests; load-more is enabled only when the list length is a nonzero
     * multiple of this value.
     */
    private int pageNum = 15;
    /**
     * Read inside the response callback, not when the request is sent, so the mode in force when
     * the reply arrives decides whether the list is cleared first.
     */
    private int currentMode = MODE_REFRESH;
    private TextView tv_numbertype;
    private ArrayList<ContributionItem> mContributionItems;
    private ContributionAdapter mContributionAdapter;
    private ArrayList<DynamicItem> mDynamics;
    private DynamicListData dynamicListData = new DynamicListData();
    /**
     * When false the post list holds a single null placeholder, and the adapter renders the
     * empty-data layout (view type 3) instead of post rows.
     */
    private boolean hasDynamic = false;
    private HashMap<String, DynamicClickListener> itemListener;//记录所有的clickListener 用户防止重复创建

    /**
     * Reuses the caller's intent, extras included, and only retargets it to this activity; the
     * caller must already have put the "userid" extra, because onGetIntent reads nothing else.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, UserInfoActivity.class);
        } else {
            intent.setClass(context, UserInfoActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * Convenience entry point that builds the intent with the "userid" extra itself.
     */
    public static void startFrom(Context context, String userid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("userid", userid);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_userinfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; the marker events posted by every network
        // callback reach this screen only while it is registered.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mUserId = intent.getStringExtra("userid");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // PullLayout is set up to drive rv_dynamic before the lists are built and the first
        // requests go out.
        pullView.setStayTime(0);
        pullView.setPullableView(rv_dynamic);
        pullView.setNeedHeader(false);
        pullView.setNeedFooter(false);
        initContributionList();
        initDynamicList();
        // The progress indicator is dismissed by onDynamicsChange or onContribuListChange,
        // whichever of those two responses is handled first; the user-detail response does not
        // dismiss it.
        showProgress();
        // The detail, contribution and post requests run in parallel, and their replies may arrive
        // in any order.
        getUserInfo();
        getContribution();
        queryDynamic();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        avatarView = (AvatarView) findViewById(R.id.avatarView);
        infoView = (InfoView) findViewById(R.id.infoView);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_costtip = (TextView) findViewById(R.id.tv_costtip);
        tv_contribute = (TextView) findViewById(R.id.tv_contribute);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        contributionLL = (LinearLayout) findViewById(R.id.contributionLL);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_contribution = (MyRecyclerView) findViewById(R.id.rv_contribution);
        rv_dynamic = (MyRecyclerView) findViewById(R.id.rv_dynamic);
        fansLL = (LinearLayout) findViewById(R.id.fansLL);
        focusLL = (LinearLayout) findViewById(R.id.focusLL);
        costLL = (LinearLayout) findViewById(R.id.costLL);
        tv_cost = (TextView) findViewById(R.id.tv_cost);
        tv_fannum = (TextView) findViewById(R.id.tv_fannum);
        tv_favnum = (TextView) findViewById(R.id.tv_favnum);
        tv_numbertype = (TextView) findViewById(R.id.tv_numbertype);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        tv_enter = (TextView) findViewById(R.id.tv_enter);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // Labels join a string resource with the currency and point names from the app config, so
        // they are set once here rather than on every refresh.
        tv_costtip.setText(getResources().getString(R.string.Personal_txt_5) + App.getApp().getAppConfig().balance_name);
        tv_contribute.setText(App.getApp().getAppConfig().point_name + getResources().getString(R.string.Personal_txt_6));
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_more.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        fansLL.setOnClickListener(this);
        focusLL.setOnClickListener(this);
        contributionLL.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        tv_chat.setOnClickListener(this);
        tv_enter.setOnClickListener(this);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Head pulling is allowed only while the app bar is fully expanded (offset 0), so
                // a downward drag first expands the header before it can start a refresh.
                pullView.setCanPullHead(verticalOffset == 0);
            }
        });
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                // A refresh reloads all three sections. pageNo and currentMode must be reset
                // before queryDynamic, because the request reads pageNo at call time and the reply
                // reads currentMode.
                getUserInfo();
                getContribution();
                pageNo = 0;
                currentMode = MODE_REFRESH;
                queryDynamic();

            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // The next page index comes from the loaded count. Example: 30 posts with pageNum
                // 15 gives 30 / 15 = 2, so page 2 (the third page) is requested.
                pageNo = mDynamics.size() / pageNum;
                currentMode = MODE_LOADMORE;
                queryDynamic();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_more:
                showOpDialog();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.contributionLL:
                ContributionActivity.startFrom(UserInfoActivity.this, mUserId);
                break;
            case R.id.tv_follow:
                // Follow, chat and enter-room all need the loaded profile, so a tap before the
                // detail request succeeds does nothing.
                if(mUserInfo==null){
                    break;
                }
                // The server flag "1" means the current user already follows this profile, so the
                // button toggles between unfollow and follow.
                if ("1".equals(mUserInfo.is_follow)) {
                    unfollowUser(mUserInfo);
                } else {
                    followUser(mUserInfo);
                }
                break;
            case R.id.tv_chat:
                if(mUserInfo==null){
                    break;
                }
                // Chatting with oneself is refused with a toast instead of opening ChatActivity.
                if(mUserId.equals(App.getApp().getUserInfo().userid)){
                    showToastShort(getResources().getString(R.string.UserDetail_tip_4));
                }else {
                    ChatActivity.startFrom(UserInfoActivity.this, mUserId, mUserInfo.nickname);
                }
                break;
            case R.id.tv_enter:
                if(mUserInfo==null){
                    break;
                }
                // A fresh intent carries the mode flag and the profile's room number for
                // WatchLiveActivity.
                Intent intent = new Intent();
                intent.putExtra("mode2", 4);
                intent.putExtra("roomnumber", mUserInfo.haoma);
                WatchLiveActivity.startFrom(UserInfoActivity.this, intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops the cached per-post listeners, each of which holds a post item.
        clearItemListener();
        super.onDestroy();
    }

    /**
     * Horizontal strip that shows at most three contributor avatars; getContribution fills the
     * backing list and onContribuListChange redraws it.
     */
    private void initContributionList() {
        mContributionItems = new ArrayList<>();
        mContributionAdapter = new ContributionAdapter(this, mContributionItems);
        // 0: horizontal orientation
        AutoMeasureLinearLayoutManager llm = new AutoMeasureLinearLayoutManager(this, 0, false);
        rv_contribution.setLayoutManager(llm);
        rv_contribution.setAdapter(mContributionAdapter);
    }

    private void initDynamicList() {
        // Each thumbnail cell gets one third of the screen width after the margin is removed.
        // Example: a 1080 px wide screen with dip2px(30) returning 90 gives (1080 - 90) / 3 = 330
        // px.
        itemPicSize = (DisplayUtil.getDisplayMetrics(this).widthPixels - DisplayUtil.dpToPx(30.0F, UserInfoActivity.this)) / 3;
        mDynamics = new ArrayList<>();
        mDynamicAdapter = new DynamicAdapter(UserInfoActivity.this, mDynamics);
        LinearLayoutManager llm = new LinearLayoutManager(UserInfoActivity.this);
        rv_dynamic.setLayoutManager(llm);
        rv_dynamic.setAdapter(mDynamicAdapter);
    }

    private void showInfo() {
        // Redraws the whole header from mUserInfo; it runs on the first load and again after each
        // follow or unfollow changes the counters.
        avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(mUserInfo.userid, mUserInfo.update_avatar_time));
        avatarView.setVipTime(mUserInfo.vip_util);

        // The info view is reset first, so values from an earlier draw do not remain when fields
        // change.
        infoView.reset();
        infoView.setNickStyle(160, Color.parseColor("#ffffff"));
        infoView.setNick(mUserInfo.nickname);
        infoView.setGender(mUserInfo.gender);
        infoView.setLevel(mUserInfo.rank_id);
        tv_number.setText(mUserInfo.haoma);
        tv_fannum.setText(mUserInfo.fans_num);
        tv_favnum.setText(mUserInfo.follow_num);
        tv_cost.setText(NumberFormatter.formatCount(mUserInfo.total_send_gift));
        // The button text mirrors is_follow, so it flips as soon as followUser or unfollowUser
        // updates the flag and re-posts userDetailData.
        if ("1".equals(mUserInfo.is_follow)) {
            tv_follow.setText(getResources().getString(R.string.UserDetail_txt_4));
        } else {
            tv_follow.setText(getResources().getString(R.string.UserDetail_txt_1));
        }
    }

    private void getUserInfo() {
        // The user id goes into the path and no query parameters are sent. On success mUserInfo is
        // replaced and onUserInfoChange redraws the header.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users/detail/" + mUserId + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    User user = g.fromJson(json, User.class);
                    // Only API code "200" triggers a redraw; any other code shows the server
                    // message, or the fallback resource string.
                    if (user.getApi_code().equals("200")) {
                        mUserInfo = user;
                        EventBus.getDefault().post(userDetailData);
                    } else {
                        showToastShort(user.getApi_msg(getResources().getString(R.string.UserDetail_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private void getContribution() {
        // Asks for page 0 with 3 entries of the "total" ranking for this user.
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("page", "0");
        param.addParam("num", "3");
        param.addParam("userid", mUserId);
        param.addParam("type", "total");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/rankinglist/person?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                // The marker is posted even on failure, so the refresh spinner and progress dialog
                // still close; the list keeps its previous contents.
                EventBus.getDefault().post(contribuListData);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    ContributionResponse response = g.fromJson(json, ContributionResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<ContributionItem> list = response.data;
                        // The list is cleared only on a "200" reply, so an error code or parse
                        // failure leaves the old contributors on screen.
                        mContributionItems.clear();
                        if (list != null && list.size() != 0) {
                            int size = list.size();
                            // Caps the strip at three entries even if the server sends more.
                            // Example: 5 returned items give size 3 and copy indices 0 to 2.
                            if (size >= 3) {
                                size = 3;
                            }
                            for (int i = 0; i < size; i++) {
                                mContributionItems.add(list.get(i));
                            }
                        }
                    }
                } catch (Exception e) {

                }
                // Posted whether or not parsing succeeded, for the same reason as in onFailure.
                EventBus.getDefault().post(contribuListData);
            }
        });
    }

    private class ContributionAdapter extends BaseAdapter {

        public ContributionAdapter(Context mContext, ArrayList<ContributionItem> datas) {
            super(mContext, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_personal_contribution, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return createContributionHolder(parent, view, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindContributionHolder((ContributionViewHolder) holder, position);
        }

        protected ContributionViewHolder createContributionHolder(ViewGroup parent, View view, int viewType) {
            return new ContributionViewHolder(view);
        }

        /**
         * Each row shows only the avatar and VIP state of the item's consumer user.
         */
        protected void bindContributionHolder(ContributionViewHolder holder, int position) {
            ContributionItem item = (ContributionItem) getItem(position);
            User user = item.consumer;
            holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
            holder.avatarView.setVipTime(user.vip_util);
        }
    }

    private class ContributionViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;

        public ContributionViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
        }
    }

    /**
     * Requests page pageNo of size pageNum for this user's posts. The reply either replaces the
     * list (refresh) or appends to it (load-more), then toggles load-more and posts
     * dynamicListData.
     */
    private void queryDynamic() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("page", String.valueOf(pageNo));
        param.addParam("num", String.valueOf(pageNum));
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/post/list/" + mUserId + "?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                // Load-more stays possible only when the list holds a nonzero exact multiple of
                // pageNum. Example: 30 posts gives 30 % 15 == 0, so it is enabled; 22 posts
                // disables it.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(dynamicListData);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    DynamicListResponse response = g.fromJson(json, DynamicListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<DynamicItem> list = response.data;
                        // In refresh mode the old posts and their cached click listeners are
                        // dropped together, so new item objects get new listeners instead of
                        // reusing ones bound to stale items.
                        if (currentMode != MODE_LOADMORE) {
                            mDynamics.clear();
                            clearItemListener();
                        }
                        if (list != null && list.size() != 0) {
                            mDynamics.addAll(list);
                        }
                    }
                } catch (Exception e) {

                }
                // Same rule as in onFailure, applied after the list has been updated.
                if (mDynamics.size() % pageNum == 0 && mDynamics.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(dynamicListData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicsChange(DynamicListData data) {
        if (data != dynamicListData) {
            return; // another profile's posts
        }
        mDynamics.remove(null); // the empty-data row is no post
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        if (mDynamics != null && mDynamics.size() != 0) {
            hasDynamic = true;
        } else {
            hasDynamic = false;
            // An empty list gets one null entry, so the adapter has exactly one row to show as the
            // empty-data view; with hasDynamic false that row is bound as the empty layout.
            mDynamics.add(null);
        }
        mDynamicAdapter.notifyDataSetChanged();
    }

    private class DynamicAdapter extends BaseAdapter {

        public DynamicAdapter(Context mContext, ArrayList<DynamicItem> datas) {
            super(mContext, datas);
        }

        /**
         * View types: 0 live, 1 video, 2 picture post, 3 empty placeholder. createItemView picks
         * the layout by the same numbers, so the two methods must stay in step.
         */
        @Override
        public int getItemViewType(int position) {
            if (hasDynamic) {
                DynamicItem item = (DynamicItem) getItem(position);
                if (item.isLiving()) {
                    return 0;
                } else {
                    if (item.isVideo()) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            }
            return 3;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (hasDynamic) {
                if (viewType == 0) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_live, parent, false);
                } else {
                    if (viewType == 1) {
                        return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_video, parent, false);
                    } else {
                        return LayoutInflater.from(getContext()).inflate(R.layout.item_dynamic_pic, parent, false);
                    }
                }
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return createDynamicHolder(parent, view, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDynamicHolder((DynamicViewHolder) holder, position);
        }

        protected DynamicViewHolder createDynamicHolder(ViewGroup parent, View view, int viewType) {
            return new DynamicViewHolder(view);
        }

        protected void bindDynamicHolder(DynamicViewHolder holder, int position) {
            if (hasDynamic) {
                DynamicItem item = (DynamicItem) getItem(position);
                // Guards against a null entry being bound while hasDynamic is true.
                if (item == null) {
                    return;
                }
                if (item.isLiving()) {
                    showLivingItem(position, holder, item);
                } else {
                    if (item.isVideo()) {
                        // Video and picture posts share the author, time and counter header from
                        // showCommonItem, then add their own body.
                        showCommonItem(position, holder, item);
                        showVideoItem(position, holder, item);
                    } else {
                        showCommonItem(position, holder, item);
                        showPicItem(position, holder, item);
                    }
                }
            } else {
                // The empty-data row is stretched to the recycler's own size so that it fills the
                // visible list area.
                holder.itemView.getLayoutParams().height = rv_dynamic.getHeight();
                holder.itemView.getLayoutParams().width = rv_dynamic.getWidth();
                holder.topView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Live rows span the full list width at a 16:9 height, using integer division first. Example:
     * width 1080 gives 1080 / 16 = 67, and 67 * 9 = 603 px tall.
     */
    private void showLivingItem(int position, DynamicViewHolder holder, DynamicItem item) {
        holder.itemView.getLayoutParams().width = rv_dynamic.getWidth();
        holder.itemView.getLayoutParams().height =  holder.itemView.getLayoutParams().width/16*9;
        User user = item.user;
        // The live row image is the author's live banner, loaded resized.
        ImageLoader.loadResized((Object) this, holder.photoView, 310, 250, ApiUrls.getImageUrl(user.live_banner));
        holder.viewerText.setText(item.view_num);
        // The same cached listener serves the whole row; for a live item its onClick opens the
        // room whatever view was tapped.
        holder.itemView.setOnClickListener(addItemListener(item.id, item));
    }

    /**
     * The video cover also uses the author's live_banner image. The type label and content
     * visibility depend on isUpLoad.
     */
    private void showVideoItem(int position, DynamicViewHolder holder, DynamicItem item) {
        User user = item.user;
        ImageLoader.loadResized((Object) this, holder.videoCover, 310, 250, ApiUrls.getImageUrl(user.live_banner));
        holder.viewNum.setText(item.view_num);
        if (item.isUpLoad()) {
            holder.typeText.setText(getResources().getString(R.string.Dynamic_txt_1));
            holder.contentText.setText(item.content);
            holder.contentText.setVisibility(View.VISIBLE);
        } else {
            holder.typeText.setText(getResources().getString(R.string.Dynamic_txt_2));
            holder.contentText.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(addItemListener(item.id, item));
    }

    /**
     * Shows up to nine thumbnails in a 3x3 grid and hides the unused cells. Every visible cell and
     * the row share one cached listener, which picks the action by view id.
     */
    private void showPicItem(int position, DynamicViewHolder holder, DynamicItem item) {
        holder.contentText.setText(item.content);
        ArrayList<String> samllPics = item.getImgs_thumb();
        int bigPicCount = 0;
        // A null or empty thumbnail list counts as zero pictures, so the first loop does nothing
        // and the second loop handles all nine cells.
        if (samllPics == null || samllPics.size() == 0) {
            bigPicCount = 0;
        } else {
            bigPicCount = samllPics.size();
        }
        ImageView[] imgs = {holder.img1, holder.img2, holder.img3, holder.img4, holder.img5, holder.img6, holder.img7, holder.img8, holder.img9};
        //显示所有图片
        for (int i = 0; i < bigPicCount; i++) {
            ImageLoader.loadOriginal(this,imgs[i],samllPics.get(i));
            imgs[i].setVisibility(View.VISIBLE);
            // Cells are given the fixed height computed in initDynamicList, one third of the
            // usable width.
            imgs[i].getLayoutParams().height = itemPicSize;
            imgs[i].setOnClickListener(addItemListener(item.id, item));
        }
        //隐藏剩余图片，显示占位
        for (int i = bigPicCount; i < 9; i++) {
            // Unused cells in the last partly filled row stay INVISIBLE to keep its spacing, and
            // whole unused rows become GONE. Example: 2 pictures gives cell 2 invisible and cells
            // 3 to 8 gone; 4 gives cells 4 and 5 invisible and 6 to 8 gone; exactly 3 or 6 leaves
            // no invisible cells.
            if ((bigPicCount < 3 && i < 3) || (bigPicCount < 6 && bigPicCount > 3 && i < 6) || (bigPicCount < 9 && bigPicCount > 6 && i < 9)) {
                imgs[i].setVisibility(View.INVISIBLE);
            } else {
                imgs[i].setVisibility(View.GONE);
            }
            // Listeners are cleared on unused cells, so a recycled holder cannot open a picture
            // from an earlier post.
            imgs[i].setOnClickListener(null);
        }
        holder.itemView.setOnClickListener(addItemListener(item.id, item));
    }

    private void showCommonItem(int position, DynamicViewHolder holder, DynamicItem item) {
        User user = item.user;
        holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
        holder.avatarView.setVipTime(user.vip_util);
        holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_dynamic_name_txt));
        holder.infoView.setNick(user.nickname);
        holder.infoView.setGender(user.gender);
        holder.infoView.setLevel(user.rank_id);
        // created_at is in seconds. It is cast to long before multiplying, so the millisecond
        // value cannot overflow int. Example: 1600000000 s becomes 1600000000000 ms.
        long timeLong = (long) item.created_at * 1000;
        holder.timeText.setText(DateUtil.formatTime(timeLong, "yyyy-MM-dd HH:mm:ss"));
        holder.likeCount.setText(item.like_num);
        holder.commentCount.setText(item.comment_num);
        //添加点赞事件
        holder.likeIcon.setOnClickListener(addItemListener(item.id, item));
        //添加删除事件
        holder.deleteIcon.setOnClickListener(addItemListener(item.id, item));
        //添加举报事件
        holder.reportIcon.setOnClickListener(addItemListener(item.id, item));
        // Only the author sees delete and everyone else sees report; both icons get the listener,
        // and visibility decides which one can be tapped.
        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.reportIcon.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.reportIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One holder type serves all four layouts, so lookups for ids that a layout lacks return null,
     * and only the fields that layout uses may be touched.
     */
    private class DynamicViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public InfoView infoView;
        public TextView timeText;
        public TextView contentText;
        public ImageView likeIcon;
        public TextView likeCount;
        public ImageView commentIcon;
        public TextView commentCount;
        public ImageView reportIcon;
        public ImageView deleteIcon;
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;
        public ImageView img4;
        public ImageView img5;
        public ImageView img6;
        public ImageView img7;
        public ImageView img8;
        public ImageView img9;
        public TextView viewNum;
        public TextView typeText;
        public ImageView videoCover;
        public View topView;
        public ImageView photoView;
        public TextView viewerText;

        public DynamicViewHolder(View layout) {
            super(layout);
            avatarView = (AvatarView) layout.findViewById(R.id.avatarView);
            infoView = (InfoView) layout.findViewById(R.id.infoView);
            timeText = (TextView) layout.findViewById(R.id.tv_time);
            contentText = (TextView) layout.findViewById(R.id.tv_content);
            likeIcon = (ImageView) layout.findViewById(R.id.iv_like);
            likeCount = (TextView) layout.findViewById(R.id.tv_like_count);
            commentIcon = (ImageView) layout.findViewById(R.id.iv_comment);
            commentCount = (TextView) layout.findViewById(R.id.tv_comment_count);
            reportIcon = (ImageView) layout.findViewById(R.id.iv_report);
            deleteIcon = (ImageView) layout.findViewById(R.id.iv_delete);
            img1 = (ImageView) layout.findViewById(R.id.iv_img1);
            img2 = (ImageView) layout.findViewById(R.id.iv_img2);
            img3 = (ImageView) layout.findViewById(R.id.iv_img3);
            img4 = (ImageView) layout.findViewById(R.id.iv_img4);
            img5 = (ImageView) layout.findViewById(R.id.iv_img5);
            img6 = (ImageView) layout.findViewById(R.id.iv_img6);
            img7 = (ImageView) layout.findViewById(R.id.iv_img7);
            img8 = (ImageView) layout.findViewById(R.id.iv_img8);
            img9 = (ImageView) layout.findViewById(R.id.iv_img9);
            viewNum = (TextView) layout.findViewById(R.id.tv_num);
            typeText = (TextView) layout.findViewById(R.id.tv_type);
            videoCover = (ImageView) layout.findViewById(R.id.iv_video);
            topView = layout.findViewById(R.id.v_top);
            photoView = (ImageView) layout.findViewById(R.id.iv_photo);
            viewerText = (TextView) layout.findViewById(R.id.tv_viewer);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserDetailData data) {
        if (data != userDetailData) {
            return; // another profile's details
        }
        showInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContribuListChange(ContribuListData listData) {
        // The contribution reply also ends the pull refresh and dismisses progress, so whichever
        // of it and the post reply comes first closes the indicator.
        pullView.finishRefresh();
        dismissProgress();
        mContributionAdapter.notifyDataSetChanged();
    }

    /**
     * 关注用户
     */
    private void followUser(final User user) {
        // Following oneself is refused locally, without a request.
        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    ResponseResult response = g.fromJson(json, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        // The shared User object is changed in place: the flag flips and the fan
                        // count goes up by one, then userDetailData redraws the header from it.
                        user.is_follow = "1";
                        user.fans_num = String.valueOf(user.getFanNumInt() + 1);
                        // FollowEvent carries the id and new flag to any other subscribers.
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(userDetailData);
                        //通知我的界面刷新关注列表
                        UserInfo userInfo = App.getApp().getUserInfo();
                        // The logged-in user's own follow count is kept in step locally, and the
                        // app UserInfo object is re-posted so its subscribers refresh.
                        userInfo.follow_num = String.valueOf(userInfo.getFavNumInt() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * 取消关注用户
     */
    private void unfollowUser(final User user) {
        // Mirror of followUser: it sets the flag to "0" and lowers both counts by one.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/unfollow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    ResponseResult response = g.fromJson(json, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        user.is_follow = "0";
                        user.fans_num = String.valueOf(user.getFanNumInt() - 1);
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(userDetailData);
                        //通知我的界面刷新关注列表
                        UserInfo userInfo = App.getApp().getUserInfo();
                        userInfo.follow_num = String.valueOf(userInfo.getFavNumInt() - 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private UserOpDialog mOpDialog;

    /**
     * The dialog is created once and reused; its callbacks always act on mUserId.
     */
    private void showOpDialog() {
        if (mOpDialog == null) {
            mOpDialog = new UserOpDialog(UserInfoActivity.this);
            mOpDialog.setListener(new UserOpDialog.UserOpListener() {
                @Override
                public void onReport() {
                    reportPerson(mUserId);
                }

                @Override
                public void onBlacklist() {
                    laHeiPerson(mUserId);
                }
            });
        }
        mOpDialog.show();
    }


    private void reportPerson(String userid) {
        // Reporting oneself is refused locally with a toast.
        if (userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.UserDetail_tip_2));
            return;
        }
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/report/person/" + userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    ResponseResult response = g.fromJson(json, ResponseResult.class);
                    // Success and failure both show the server message when present, each with its
                    // own fallback resource string.
                    if (response.getApi_code().equals("200")) {
                        //举报成功
                        showToastShort(response.getApi_msg(getResources().getString(R.string.UserDetail_tip_5)));
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.UserDetail_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private void laHeiPerson(String userid) {
        // Blacklisting oneself is refused locally with a toast.
        if (userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.UserDetail_tip_3));
            return;
        }
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/blacklist/add/" + userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    ResponseResult response = g.fromJson(json, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        //拉黑成功
                        showToastShort(response.getApi_msg(getResources().getString(R.string.UserDetail_tip_6)));
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.UserDetail_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * One instance per post id, built by addItemListener. onClick chooses the action from the id
     * of the tapped view, so the same object can serve the row, the grid cells and the like,
     * delete and report icons.
     */
    private class DynamicClickListener implements View.OnClickListener {

        private DynamicItem item;

        /**
         * 所有大图的地址
         */
        private ArrayList<PicItem> picItems;

        @Override
        public void onClick(View v) {
            // For live items every tapped view opens the room, using the author's room number.
            if (item.isLiving()) {
                Intent intent = new Intent();
                intent.putExtra("roomnumber", item.user.haoma);
                WatchLiveActivity.startFrom(UserInfoActivity.this, intent);
            } else {
                // The two intents are created lazily and shared by all listeners; each click
                // overwrites the extras it uses before starting the screen.
                if (largePhotoIntent == null) {
                    largePhotoIntent = new Intent();
                }
                if (detailIntent == null) {
                    detailIntent = new Intent();
                }
                switch (v.getId()) {
                    case R.id.itemRL:
                        detailIntent.putExtra("dynamicid", item.id);
                        DynamicDetailActivity.startFrom(UserInfoActivity.this, detailIntent);
                        break;
                    // Each grid cell passes its own zero-based index, so the large-picture screen
                    // opens at the tapped image.
                    case R.id.iv_img1:
                        largePhotoIntent.putExtra("position", 0);
                        largePhotoIntent.putExtra("list", picItems);
                        LargePicActivity.startFrom(UserInfoActivity.this, largePhotoIntent);
                        break;
                    case R.id.iv_img2:
                        largePhotoIntent.putExtra("position", 1);
                        largePhotoIntent.putExtra("list", picItems);
                        LargePicActivity.startFrom(UserInfoActivity.this, largePhotoIntent);
                        break;
                    case R.id.iv_img3:
                        largePhotoIntent.putExtra("position", 2);
                        largePhotoIntent.putExtra("list", picItems);
                        LargePicActivity.startFrom(UserInfoActivity.this, largePhotoIntent);
                        break;
                    case R.id.iv_img4:
                        largePhotoIntent.putExtra("position", 3);
                        largePhotoIntent.putExtra("list", picItems);
                        LargePicActivity.startFrom(UserInfoActivity.this, largePhotoIntent);
                        break;
                    case R.id.iv_img5:
                        largePhotoIntent.putExtra("position", 4);
                        largePhotoIntent.putExtra("list", picItems);
                        LargePicActivity.startFrom(UserInfoActivity.this, largePhotoIntent);
                        break;
                    case R.id.iv_img6:
                        largePhotoIntent.putExtra("position", 5);
                        largePhotoIntent.putExtra("list", picItems);
                        LargePicActivity.startFrom(UserInfoActivity.this, largePhotoIntent);
                        break;
                    case R.id.iv_img7:
                        largePhotoIntent.putExtra("position", 6);
                        largePhotoIntent.putExtra("list", picItems);
                        LargePicActivity.startFrom(UserInfoActivity.this, largePhotoIntent);
                        break;
                    case R.id.iv_img8:
                        largePhotoIntent.putExtra("position", 7);
                        largePhotoIntent.putExtra("list", picItems);
                        LargePicActivity.startFrom(UserInfoActivity.this, largePhotoIntent);
                        break;
                    case R.id.iv_img9:
                        largePhotoIntent.putExtra("position", 8);
                        largePhotoIntent.putExtra("list", picItems);
                        LargePicActivity.startFrom(UserInfoActivity.this, largePhotoIntent);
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

        /**
         * Pairs large and thumbnail URLs by index, so getImgs_thumb() must hold at least as many
         * entries as imgs; an empty or null imgs list gives an empty picItems.
         */
        public DynamicClickListener(DynamicItem i) {
            item = i;
            ArrayList<String> bitpics = item.imgs;
            picItems = new ArrayList<>();
            if (bitpics != null && bitpics.size() != 0) {
                for (int j = 0; j < bitpics.size(); j++) {
                    PicItem pic = new PicItem();
                    pic.large = bitpics.get(j);
                    pic.thum = item.getImgs_thumb().get(j);
                    picItems.add(pic);
                }
            }
        }
    }

    /**
     * Returns the cached listener for a post id, or creates and stores one. A listener built for
     * an earlier item with the same id keeps that earlier item until the cache is cleared on
     * refresh or destroy.
     */
    private DynamicClickListener addItemListener(String id, DynamicItem item) {
        if (itemListener == null) {
            itemListener = new HashMap<>();
        }
        DynamicClickListener listener = itemListener.get(id);
        if (listener == null) {
            listener = new DynamicClickListener(item);
            itemListener.put(id, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (itemListener != null) {
            itemListener.clear();
        }
    }

    /**
     * Time of the last first tap, shared by delete and report. A first tap on either one arms the
     * other for the same post for one second.
     */
    private long itemClickTime;
    private String itemClickId;
    private int itemPicSize;
    private DynamicAdapter mDynamicAdapter;
    private Intent detailIntent;
    /**
     * 大图页面的意图
     */
    private Intent largePhotoIntent;

    /**
     * On success like_num is raised by one locally and the list redrawn. A like_num that is not a
     * valid integer throws into the catch and shows the JSON error toast.
     */
    private void likeDyanmic(final DynamicItem item) {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/post/star/" + item.id + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    ResponseResult responseResult = g.fromJson(json, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        int count = Integer.valueOf(item.like_num);
                        count++;
                        item.like_num = String.valueOf(count);
                        EventBus.getDefault().post(dynamicListData);
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Dynamic_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private void deleteDynamic(final DynamicItem item) {
        // the first tap only shows a hint; a second tap within one second performs the delete
        long time = DateUtil.currentTimeMillis();
        // Example: a first tap at t=5000 stores 5000 and returns; a second tap at t=5600 gives 600
        // < 1000, so the request goes out; a tap at t=6200 instead counts as a new first tap.
        if (time - itemClickTime >= 1000 || !item.id.equals(itemClickId)) {
            showToastShort(getResources().getString(R.string.Dynamic_tip_8));
            itemClickTime = time;
            itemClickId = item.id;
            return;
        }
        itemClickTime = 0;
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/post/delete/" + item.id + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    ResponseResult responseResult = g.fromJson(json, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        // After deletion load-more is switched off and the list redrawn; if the
                        // list is now empty, onDynamicsChange puts in the placeholder row.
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
    }

    private void reportDynamic(final String id) {
        // the first tap only shows a hint; a second tap within one second sends the report
        long time = DateUtil.currentTimeMillis();
        if (time - itemClickTime >= 1000 || !id.equals(itemClickId)) {
            showToastShort(getResources().getString(R.string.Dynamic_tip_7));
            itemClickTime = time;
            itemClickId = id;
            return;
        }
        itemClickTime = 0;
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/report/post/" + id + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson g = new Gson();
                    ResponseResult responseResult = g.fromJson(json, ResponseResult.class);
                    // The server message is shown whatever the API code is, with the resource
                    // string as fallback.
                    showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Dynamic_tip_3)));

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDynamic(NotifyDynamicEvent event) {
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
