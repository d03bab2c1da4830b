/*
 * Shows a ranking of users for an activity gift, by either senders or receivers. On first
 * visibility it fetches the gift tag list, selects the first tag, and then fetches up to 100
 * ranked items for that tag and side. Network callbacks never touch views. Instead they post one
 * of two shared marker objects on EventBus, and main-thread subscribers end the pull refresh, hide
 * progress and redraw. An empty result is shown as one null item drawn with the empty layout. Rows
 * can toggle follow state or open a profile, and follow changes come back as FollowEvents that are
 * applied to the loaded list.
 */
package com.bratetix.onetwo.module.rank.action;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.rank.SendReceivePopup;
import com.bratetix.onetwo.module.rank.TagListPopup;
import com.bratetix.onetwo.module.user.FollowEvent;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.rank.RankItem;
import com.bratetix.onetwo.pojo.rank.RankListResponse;
import com.bratetix.onetwo.pojo.rank.Tag;
import com.bratetix.onetwo.pojo.rank.TagListResponse;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.InfoView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActionRankFragment extends BaseFragment {

    private PullLayout pullView;

    private TextView tv_send, tv_tag;
    private LinearLayout tagLL, typeLL;

    private ArrayList<Tag> mTags;
    private Tag mSelectedTag;
    private ArrayList<RankItem> mUsers;
    private MyRecyclerView rv_users;


    /**
     * Click listeners keyed by user id and shared by each row and its follow icon. The map is
     * cleared whenever the list is replaced, so listeners never keep User objects from an earlier
     * response.
     */
    private HashMap<String, UserClickListener> mUserInfoListeners;

    private UserAdapter mUserAdapter;

    private TagListPopup mTagListPop;
    private SendReceivePopup mSendReceivePop;

    /**
     * Unit labels read from the app config: balanceName is shown on the sender side and pointName
     * on the receiver side.
     */
    private String pointName;
    private String balanceName;


    /**
     * Row type labels; typesend is used for the SEND side and typereceive for the RECEIVE side.
     */
    private String typesend;
    private String typereceive;

    /**
     * currentTag holds one of these two values. SEND requests type "sender" and shows each item's
     * consumer. RECEIVE requests "receiver" and shows its receiver.
     */
    private final int SEND = 0;
    private final int RECEIVE = 1;

    private int currentTag = SEND;

    /**
     * Number of the latest user list request; an answer to an earlier one is dropped.
     */
    private int requestCount = 0;

    /**
     * Single instances reused for every post, because the subscribers ignore the event's contents
     * and use it only as a signal.
     */
    private ActionListData actionListData = new ActionListData();
    private ActionTagData actionTagData = new ActionTagData();

    /**
     * False while the list holds only the null placeholder. The adapter then gives every row view
     * type 1 and the empty layout.
     */
    private boolean haveListData = true;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_actionrank);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the subscriber methods stay active
        // from creation until destruction.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pointName = App.getApp().getAppConfig().point_name;
        balanceName = App.getApp().getAppConfig().balance_name;

        typesend = getResources().getString(R.string.Rank_txt_7);
        typereceive = getResources().getString(R.string.Rank_txt_8);

        pullView.setDelayDist(150f);
        // Pulling from the footer is turned off, leaving only the pull-down refresh handled below.
        pullView.setCanPullFoot(false);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // Loading starts on first visibility rather than at creation.
        initData();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        tagLL = (LinearLayout) findViewById(R.id.tagLL);
        typeLL = (LinearLayout) findViewById(R.id.typeLL);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_users = (MyRecyclerView) findViewById(R.id.rv_users);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        typeLL.setOnClickListener(this);
        tagLL.setOnClickListener(this);

        // Without a selected tag, a refresh clears the users and restarts from the tag list.
        // onTagDataChange then either selects a tag and loads users or shows the placeholder. With
        // a tag, only the user list is reloaded.
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                if (mSelectedTag == null) {
                    mUsers.clear();
                    mUserAdapter.notifyDataSetChanged();
                    getTagList();
                    return;
                }
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The type row opens the sender/receiver chooser, and the tag row opens the tag list.
        switch (v.getId()) {
            case R.id.typeLL:
                showSendReceivePop();
                break;
            case R.id.tagLL:
                showTagListPop();
                break;
        }
    }

    private void initData() {
        // initList must come first, because getTagList ends in onTagDataChange, which uses mUsers
        // and mUserAdapter.
        initList();
        currentTag = 0;
        showProgress();
        getTagList();
    }

    @Override
    public void onDestroy() {
        // Cached listeners are dropped before the fragment stops receiving events.
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void refreshList() {

        // Nothing can be requested without a tag, because getUserList reads mSelectedTag.gift_id.
        if (mSelectedTag == null) {
            return;
        }

        // The old rows go first: they may be of the other side, and rows are bound by the side
        // now chosen. Then the list jumps back to the first row, so a new ranking starts at the top.
        mUsers.clear();
        mUserAdapter.notifyDataSetChanged();
        rv_users.scrollToPositionWithOffset(0, 0);
        showProgress();
        getUserList();

    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    private void getUserList() {
        // Each request takes the next number, so its answer knows whether a newer one was sent.
        final int request = ++requestCount;
        // Asks for page 0 with num 100, so at most one page of up to 100 items is ever shown.
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        if (currentTag == SEND) {
            param.addParam("type", "sender");
        }else{
            param.addParam("type", "receiver");
        }
        param.addParam("gid", mSelectedTag.gift_id);
        param.addParam("page", "0");
        param.addParam("num", "100");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/rankinglist/activitygiftrank?", param, new HttpCallback() {
            @Override
            public void onSuccess(final String responseInfo) {
                // The list changes on the main thread, where the adapter reads it.
                rv_users.post(new Runnable() {
                    @Override
                    public void run() {
                        // The answer to a request for an earlier side or tag is dropped.
                        if (request != requestCount) {
                            return;
                        }
                        try {
                            Gson gson = new Gson();
                            RankListResponse suc = gson.fromJson(responseInfo, RankListResponse.class);
                            // The list is replaced only when the code is "200", and the listener cache is
                            // cleared at the same time to stay in step with the new User objects. An empty
                            // or null data leaves mUsers empty, which onListDataChange turns into the
                            // placeholder. On any other code or a parse exception, mUsers keeps its
                            // earlier contents.
                            if (suc.getApi_code().equals("200")) {
                                ArrayList<RankItem> data = suc.data;
                                mUsers.clear();
                                clearItemListener();
                                if(data==null||data.size()==0){ }
                                else {
                                    mUsers.addAll(data);
                                }
                            }
                        } catch (Exception e) {
                            if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                        }

                        // Posted in every outcome, so the main-thread subscriber always ends the refresh
                        // and hides progress.
                        EventBus.getDefault().post(actionListData);

                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure posts the same signal, leaving the list as it was.
                EventBus.getDefault().post(actionListData);

            }
        });

    }

    private void showSendReceivePop() {
        // Built once and reused. Position 0 selects SEND and any other position selects RECEIVE.
        // The chosen label goes into tv_send, and the list reloads for the current tag.
        if (mSendReceivePop == null) {
            mSendReceivePop = new SendReceivePopup(getActivity());
            mSendReceivePop.setCallback(new SendReceivePopup.OnSelectListener() {
                @Override
                public void onSelected(int pos,String str) {
                    if(pos==SendReceivePopup.SEND_TYPE){
                        currentTag = SEND;
                    }else{
                        currentTag = RECEIVE;
                    }
                    tv_send.setText(str);
                    refreshList();
                }
            });
        }
        mSendReceivePop.show(tv_send);
    }

    private void getTagList() {
        // Starts from a new empty list on each call. mSelectedTag is assigned only when data is
        // non-empty, so after an empty or failed response it keeps whatever value it had before.
        mTags = new ArrayList<>();
        final RequestParam param = null;
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/rankinglist/activitygiftlist?", param, new HttpCallback() {
            @Override
            public void onSuccess(String responseInfo) {

                try {
                    Gson gson = new Gson();
                    TagListResponse suc = gson.fromJson(responseInfo, TagListResponse.class);
                    if (suc.getApi_code().equals("200")) {
                        ArrayList<Tag> data = suc.data;
                        if (data != null && data.size() != 0) {
                            mTags.addAll(data);
                            // The first tag returned is selected automatically, which lets
                            // onTagDataChange go straight on to load users.
                            mSelectedTag=mTags.get(0);
                        }
                    }
                } catch (Exception e) {
                }

                // Posted in every outcome, so onTagDataChange always runs on the main thread.
                EventBus.getDefault().post(actionTagData);
            }

            @Override
            public void onFailure(Throwable t) {
                EventBus.getDefault().post(actionTagData);
            }
        });
    }

    /**
     * Runs on the main thread after a tag load. It ends the pull indicators and progress, then
     * either shows the placeholder or loads users for the selected tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagDataChange(ActionTagData o) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // No user request follows when there is no tag, so the empty state is set here. For
        // example, a first load whose tag response is empty leaves mUsers empty, sets haveListData
        // false, adds one null item, and the adapter draws a single empty view.
        if (mSelectedTag == null) {
            mUsers.remove(null);
            if (mUsers == null || mUsers.size() == 0) {
                haveListData = false;
                // placeholder item so the empty view is shown
                mUsers.add(null);
            } else {
                haveListData = true;
            }
            mUserAdapter.notifyDataSetChanged();
            return;
        }
        // With a tag, its name is shown and refreshList shows progress again while the users load.
        tv_tag.setText(mSelectedTag.gift_name);
        refreshList();
    }

    private void showTagListPop() {
        // Built once and given the current mTags before each show.
        if (mTagListPop == null) {
            mTagListPop = new TagListPopup(getActivity());
            mTagListPop.setOnTagSelectedListener(new TagListPopup.TagSelectListener() {
                @Override
                public void onTagSelected(int position) {
                    // The position from the popup indexes mTags.
                    mSelectedTag = mTags.get(position);
                    tv_tag.setText(mSelectedTag.gift_name);
                    refreshList();
                }
            });
        }
        mTagListPop.setTags(mTags);
        // Anchored to tv_send, the same view used for the type chooser.
        mTagListPop.show(tv_send);
    }

    /**
     * Main-thread handler for the list signal. It is also posted after follow changes so that rows
     * redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(ActionListData o) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // An empty list gets a single null item so the adapter still has one row for the empty
        // layout. For example, zero items returned gives mUsers size 1 containing only null, and
        // haveListData false.
        mUsers.remove(null);
        if (mUsers == null || mUsers.size() == 0) {
            haveListData = false;
            // placeholder item so the empty view is shown
            mUsers.add(null);
        } else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();
    }

    private class UserAdapter extends BaseAdapter {

        public UserAdapter(Context ctx, ArrayList<RankItem> list) {
            super(ctx, list);
        }

        /**
         * Type 1 is the empty layout and type 0 is a ranked row. haveListData covers the whole
         * list, so every row has the same type at any one time.
         */
        @Override
        public int getItemViewType(int position) {
            if (!haveListData) {
                return 1;
            }
            return 0;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (!haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
            return LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_rank, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View v, int viewType) {
            return createUserViewHolder(parent, v, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
            bindUserViewHolder((UserViewHolder) baseHolder, position);
        }

        protected UserViewHolder createUserViewHolder(ViewGroup parent, View v, int viewType) {
            return new UserViewHolder(v);
        }

        protected void bindUserViewHolder(UserViewHolder holder, int position) {
            if (!haveListData) {
                // Stretches the empty view to the RecyclerView's current size so it fills the list
                // area, and binds no data.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
                return;
            }
            RankItem item = (RankItem) getItem(position);
            // Skips any null item, such as the placeholder.
            if (item != null) {
                // The side decides which User of the RankItem, and which labels, the row shows.
                if(currentTag==SEND){
                    showConsumer(holder,position,item);
                }else {
                    showReceiver(holder,position,item);
                }
            }
        }
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {
        public ImageView rankIcon;
        public TextView typeText;
        public TextView numText;
        public TextView unitText;
        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView followIcon;
        public AutofitTextView summaryText;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            followIcon = (ImageView) itemView.findViewById(R.id.iv_status);
            summaryText = (AutofitTextView) itemView.findViewById(R.id.tv_sumary);
            rankIcon=(ImageView) itemView.findViewById(R.id.iv_icon);
            typeText=(TextView) itemView.findViewById(R.id.tv_type);
            numText=(TextView) itemView.findViewById(R.id.tv_num);
            unitText=(TextView) itemView.findViewById(R.id.tv_unit);
        }
    }

    private void showCommon(UserViewHolder holder, int position, User user) {
        // Positions 0, 1 and 2 get the first, second and third badges, and all others hide the
        // icon. The hide step matters because a recycled holder may still show a badge from a top
        // row.
        if (position == 0) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.list_one));
        } else if (position == 1) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.list_two));
        } else if (position == 2) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.list_three));
        } else {
            holder.rankIcon.setVisibility(View.GONE);
        }
        holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
        holder.avatarView.setVipTime(user.vip_util);

        holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_userlist_name_txt));
        holder.infoView.setNick(user.nickname);
        holder.infoView.setGender(user.gender);
        holder.infoView.setLevel(user.rank_id);

        // Only the exact string "1" counts as followed. Any other value, including null, shows the
        // not-followed icon.
        if ("1".equals(user.is_follow)) {
            holder.followIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
        } else {
            holder.followIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
        }

        // Both views get the one cached listener for this user id, and UserClickListener tells
        // them apart by view id.
        holder.followIcon.setOnClickListener(addItemListener(user.userid,user));
        holder.itemView.setOnClickListener(addItemListener(user.userid,user));
    }

    private void showConsumer(UserViewHolder holder, int position, RankItem item) {
        // Sender side: shows the consumer, the send label and the balance unit next to item.total.
        User user=item.consumer;
        showCommon(holder, position,user);
        holder.typeText.setText(typesend);
        holder.unitText.setText(balanceName);
        holder.numText.setText(item.total);
    }

    private void showReceiver(UserViewHolder holder, int position, RankItem item) {
        // Receiver side: shows the receiver, the receive label and the point unit next to
        // item.total.
        User user=item.receiver;
        showCommon(holder, position,user);
        holder.typeText.setText(typereceive);
        holder.unitText.setText(pointName);
        holder.numText.setText(item.total);
    }

    /**
     * Builds the map on first use, then returns the listener stored under userId or creates one
     * bound to this user. The two calls made for one row therefore return the same object.
     */
    private UserClickListener addItemListener(String userId, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserClickListener listener = mUserInfoListeners.get(userId);
        if (listener == null) {
            listener = new UserClickListener(user);
            mUserInfoListeners.put(userId, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * Holds the User shown in a row and acts on it when that row or its follow icon is clicked.
     */
    private class UserClickListener implements View.OnClickListener {

        private User user;

        public UserClickListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // A click on iv_status toggles follow based on the current is_follow, and a click on
            // userRL opens the profile. Clicks on any other view id do nothing.
            switch (v.getId()) {
                case R.id.iv_status:
                    if ("1".equals(user.is_follow)) {
                        unfollowUser(user);
                    } else {
                        followUser(user);
                    }
                    break;
                case R.id.userRL:
                    UserInfoActivity.startFrom(getContext(), user.userid);
                    break;
            }
        }
    }

    private void followUser(final User user) {
        // A request to follow oneself is refused with a toast before any request is sent.
        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        final RequestParam param = null;
        // Sends a GET with the target user id in the path and no parameters.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + user.userid + "?", param, new HttpCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    Gson gson = new Gson();
                    ResponseResult suc = gson.fromJson(responseInfo, ResponseResult.class);
                    if (suc.getApi_code().equals("200")) {
                        // On "200", the local flag is updated first. Then a FollowEvent goes out,
                        // which also reaches this fragment's onFollowChanged, and a redraw signal
                        // is posted.
                        user.is_follow = "1";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(actionListData);
                        UserInfo userBean = App.getApp().getUserInfo();
                        // The expression evaluates left to right, so the int sum is formed before
                        // the string append. A getFavNumInt() of 5 gives "6", not "51".
                        userBean.follow_num = userBean.getFavNumInt() + 1 + "";
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        // Any code other than "200" shows the message from getApi_msg, which is
                        // given User_tip_1 as its argument.
                        showToastShort(suc.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed only shows a toast and leaves the follow
                    // state unchanged.
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }
        });
    }


    /**
     * Mirror of followUser that clears the follow flag. It has no self check.
     */
    private void unfollowUser(final User user) {
        final RequestParam param = null;
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/unfollow/" + user.userid + "?", param, new HttpCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    Gson gson = new Gson();
                    ResponseResult suc = gson.fromJson(responseInfo, ResponseResult.class);
                    if (suc.getApi_code().equals("200")) {
                        // On "200", is_follow becomes "0" and the same events are posted as for a
                        // follow.
                        user.is_follow = "0";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(actionListData);
                        UserInfo userBean = App.getApp().getUserInfo();
                        // Same left-to-right evaluation as for a follow: a getFavNumInt() of 5
                        // gives "4".
                        userBean.follow_num = userBean.getFavNumInt() - 1 + "";
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(suc.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }
        });
    }


    /**
     * Runs on the main thread and changes the loaded items directly. Posting actionListData at
     * the end redraws them through onListDataChange.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        if (mUsers == null) {
            return;
        }
        // Only the side currently shown is updated; the other User of each item is left untouched.
        for (RankItem item:mUsers) {
            // skip the empty-view placeholder
            if (item == null) {
                continue;
            }
            User user;
            if(currentTag==SEND) {
                user=item.consumer;
            }else{
                user=item.receiver;
            }
            // Every row whose user matches the id is updated, so a user listed more than once
            // stays consistent across rows.
            if (user!= null && user.userid.equals(event.userid)) {
                user.is_follow = event.isfollow;
            }
        }
        EventBus.getDefault().post(actionListData);
    }
}
