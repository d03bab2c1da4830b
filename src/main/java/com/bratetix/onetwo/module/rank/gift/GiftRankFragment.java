/*
 * Shows a gift ranking in a pull-to-refresh list. It fetches the gift tags and selects the first
 * one, then fetches up to 100 ranked users for that gift, either as senders or as receivers.
 * Network callbacks only change the shared mTags, mUsers and mSelectedTag, and then post the
 * marker objects GiftTagData or GiftListData on EventBus; subscribers on the main thread stop the
 * spinners and redraw. The first load runs initData, getTagList, onTagDataChange, refreshList,
 * getUserList and finally onListDataChange. Follow buttons call the follow endpoints and change
 * the shown User in place. They also broadcast FollowEvent so other copies of that user are
 * updated.
 */
package com.bratetix.onetwo.module.rank.gift;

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

public class GiftRankFragment extends BaseFragment {
    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_giftrank);
    }

    private TextView tv_send;
    private TextView tv_tag;
    private LinearLayout tagLL;
    private LinearLayout typeLL;
    private MyRecyclerView rv_users;
    private PullLayout pullView;
    private SendReceivePopup mSendReceivePop;
    private TagListPopup mTagListPop;
    private ArrayList<RankItem> mUsers;
    private Tag mSelectedTag;
    private RankUserAdapter mUserAdapter;

    private final int SEND = 0;//发出
    private final int RECEIVE = 1;//收到
    /**
     * Set by the send/receive popup. It picks the sender or receiver query in getUserList, and it
     * picks which User of each RankItem is bound and updated on follow changes.
     */
    private int currentTag = SEND;// 0是发出，1是收到
    /**
     * One shared instance is posted as the list-changed event. Its contents are never read; only
     * its type routes it to onListDataChange.
     */
    private GiftListData giftListData = new GiftListData();
    /**
     * Click listeners keyed by user id, so a recycled row reuses one listener per user. The map is
     * cleared whenever a fetched list replaces mUsers, so no listener keeps a User from an old
     * list.
     */
    private HashMap<String, UserClickListener> mUserInfoListeners;
    private ArrayList<Tag> mTags;
    /**
     * Same role as giftListData, but it routes to onTagDataChange.
     */
    private GiftTagData giftTagData = new GiftTagData();
    /**
     * False when the last load produced no rows. In that state mUsers holds a single null entry,
     * and the adapter shows the full-size empty layout instead of user rows.
     */
    private boolean haveListData = true;

    /**
     * Unit labels from the app config. balanceName is shown beside sender totals and pointName
     * beside receiver totals.
     */
    private String pointName;
    private String balanceName;
    private String typesend;
    private String typereceive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate, so it is in place before any base-class
        // setup runs. It is undone in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pointName = App.getApp().getAppConfig().point_name;
        balanceName = App.getApp().getAppConfig().balance_name;
        typesend = getResources().getString(R.string.Rank_txt_7);
        typereceive = getResources().getString(R.string.Rank_txt_8);
        // pullView is assigned in onFindView, so that hook must have run before this one. Only
        // pull-down is enabled, because getUserList always requests a single page and there is
        // nothing more to load.
        pullView.setDelayDist(150);
        pullView.setCanPullFoot(false);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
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
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout bv) {
                // A missing tag means the last tag fetch failed or returned nothing, so the pull
                // retries the tags. Clearing mUsers first removes the null empty-state entry.
                if (mSelectedTag == null) {
                    mUsers.clear();
                    mUserAdapter.notifyDataSetChanged();
                    getTagList();
                } else {
                    getUserList();
                }
            }

            @Override
            public void onLoadMore(PullLayout bv) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.typeLL:
                showSendReceivePop();
                break;
            case R.id.tagLL:
                showTagListPop();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Drops the cached listeners, which hold User objects, and stops event delivery before the
        // fragment is destroyed.
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        // initList must run before the tag fetch, because both event handlers use mUsers and
        // mUserAdapter. currentTag is reset to SEND, so the first ranking shown is the sender one.
        initList();
        currentTag = 0;
        showProgress();
        getTagList();
    }

    private void refreshList() {
        // With no gift selected there is no gid to query. Callers rely on this guard, because
        // getUserList dereferences mSelectedTag.
        if (mSelectedTag == null) {
            return;
        }
        // Scrolls back to the top so the new ranking starts at rank one.
        rv_users.scrollToPositionWithOffset(0, 0);
        showProgress();
        getUserList();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new RankUserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    /**
     * Requests the ranking for the selected gift. The type is sender or receiver from currentTag,
     * and page 0 with num 100 asks for one page of at most 100 entries. On a 200 reply the rows
     * and the listener cache are replaced; on a failure, another code or a parse error, the old
     * rows stay. GiftListData is posted on every path, so the spinner and the pull header always
     * finish.
     */
    private void getUserList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        if (currentTag == SEND) {
            param.addParam("type", "sender");
        } else {
            param.addParam("type", "receiver");
        }
        param.addParam("gid", mSelectedTag.gift_id);
        param.addParam("page", "0");
        param.addParam("num", "100");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/rankinglist/giftstarrank?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                EventBus.getDefault().post(giftListData);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    RankListResponse response = gson.fromJson(t, RankListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<RankItem> users = response.data;
                        mUsers.clear();
                        clearItemListener();
                        // A null or empty data field leaves mUsers empty, and onListDataChange
                        // turns that into the empty-state row.
                        if (users != null && users.size() != 0) {
                            mUsers.addAll(users);
                        }
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                EventBus.getDefault().post(giftListData);
            }
        });
    }

    private void showSendReceivePop() {
        // Created once and reused. The callback maps position 0 to SEND and any other position to
        // RECEIVE, relabels tv_send and reloads the list.
        if (mSendReceivePop == null) {
            mSendReceivePop = new SendReceivePopup(getActivity());
            mSendReceivePop.setCallback(new SendReceivePopup.OnSelectListener() {
                @Override
                public void onSelected(int position, String typestr) {
                    if (position == SendReceivePopup.SEND_TYPE) {
                        currentTag = SEND;
                    } else {
                        currentTag = RECEIVE;
                    }
                    tv_send.setText(typestr);
                    refreshList();
                }
            });
        }
        mSendReceivePop.show(tv_send);
    }

    private void getTagList() {
        // Every call starts a fresh list, so tags from an earlier fetch are dropped even if this
        // fetch fails.
        mTags = new ArrayList<>();
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/rankinglist/giftstarlist?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                EventBus.getDefault().post(giftTagData);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    TagListResponse response = gson.fromJson(t, TagListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<Tag> tags = response.data;
                        if (tags != null && tags.size() != 0) {
                            mTags.addAll(tags);
                            // The first tag becomes the selection. When the reply is empty or not
                            // 200, mSelectedTag keeps its old value.
                            mSelectedTag = mTags.get(0);
                        }
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(giftTagData);
            }
        });
    }

    /**
     * Runs on the main thread after every tag fetch. With no selected tag, it ends in the empty
     * state. Otherwise it shows the tag name and calls refreshList, which shows the progress again
     * for the user fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagDataChange(GiftTagData tagData) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        if (mSelectedTag == null) {
            if (mUsers == null || mUsers.size() == 0) {
                haveListData = false;
                // The null entry gives the adapter one row for the empty layout; bindItem skips it
                // as data.
                mUsers.add(null);
            } else {
                haveListData = true;
            }
            mUserAdapter.notifyDataSetChanged();
        } else {
            tv_tag.setText(mSelectedTag.gift_name);
            refreshList();
        }
    }

    private void showTagListPop() {
        // Created lazily and given the current mTags before each show. A choice selects mTags by index, relabels tv_tag
        // and reloads the ranking. The popup is anchored to tv_send, the same view as the
        // send/receive popup.
        if (mTagListPop == null) {
            mTagListPop = new TagListPopup(getActivity());
            mTagListPop.setOnTagSelectedListener(new TagListPopup.TagSelectListener() {
                @Override
                public void onTagSelected(int position) {
                    mSelectedTag = mTags.get(position);
                    tv_tag.setText(mSelectedTag.gift_name);
                    refreshList();
                }
            });
        }
        mTagListPop.setTags(mTags);
        mTagListPop.show(tv_send);
    }

    /**
     * Posted after user fetches, after follow or unfollow replies, and from onFollowChanged. MAIN
     * mode moves the redraw onto the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(GiftListData rankData) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // Only the count matters here. Any null placeholder from an earlier empty state is
        // removed first, so it is not counted as a row.
        mUsers.remove(null);
        if (mUsers == null || mUsers.size() == 0) {
            haveListData = false;
            mUsers.add(null);
        } else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Every row gets the same view type, chosen from haveListData. When the empty state flips,
     * notifyDataSetChanged makes every row inflate the matching layout.
     */
    private class RankUserAdapter extends BaseAdapter {


        public RankUserAdapter(Context context, ArrayList<RankItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            if (haveListData) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup viewGroup, int viewType) {
            // The layout follows the fragment-wide flag rather than viewType. The two agree
            // because getItemViewType reads the same flag.
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_rank, viewGroup, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, viewGroup, false);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, View itemView, int viewType) {
            return createHolder(viewGroup, itemView, viewType);
        }

        /**
         * The empty layout also gets a UserViewHolder. Its view lookups find nothing there, and
         * bindItem never uses them in that state.
         */
        protected UserViewHolder createHolder(ViewGroup parent, View itemView, int viewType) {
            return new UserViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((UserViewHolder) holder, position);
        }

        protected void bindItem(UserViewHolder holder, int position) {
            if (haveListData) {
                RankItem data = (RankItem) getItem(position);
                // Null is the empty-state placeholder. The currentTag check picks which User of
                // the item fills the row.
                if (data != null) {
                    if (currentTag == SEND) {
                        showConsumer(holder, position, data);
                    } else {
                        showReceiver(holder, position, data);
                    }
                }
            } else {
                // The empty-state row is stretched to the RecyclerView's current size, so the
                // empty layout fills the whole list area.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }

        }
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {

        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView iv_status;
        public AutofitTextView tv_sumary;
        public ImageView iv_icon;
        public TextView tv_type;
        public TextView tv_num;
        public TextView tv_unit;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
            tv_sumary = (AutofitTextView) itemView.findViewById(R.id.tv_sumary);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            tv_unit = (TextView) itemView.findViewById(R.id.tv_unit);
        }
    }

    /**
     * Fills the parts both rankings share from one User. Positions 0, 1 and 2 get the first,
     * second and third place badges. Later rows hide the icon, which matters because recycled
     * holders may still show a badge. The follow icon reflects is_follow, where "1" means
     * followed. The follow icon and the whole row share the cached listener for this user.
     */
    private void showCommon(UserViewHolder holder, int position, User consumer) {
        if (position == 0) {
            holder.iv_icon.setVisibility(View.VISIBLE);
            holder.iv_icon.setImageBitmap(BitmapCache.getBitmap(R.drawable.list_one));
        } else if (position == 1) {
            holder.iv_icon.setVisibility(View.VISIBLE);
            holder.iv_icon.setImageBitmap(BitmapCache.getBitmap(R.drawable.list_two));
        } else if (position == 2) {
            holder.iv_icon.setVisibility(View.VISIBLE);
            holder.iv_icon.setImageBitmap(BitmapCache.getBitmap(R.drawable.list_three));
        } else {
            holder.iv_icon.setVisibility(View.GONE);
        }
        // 头像
        holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(consumer.userid, consumer.update_avatar_time));
        holder.avatarView.setVipTime(consumer.vip_util);

        // 昵称、等级、性别
        holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_userlist_name_txt));
        holder.infoView.setNick(consumer.nickname);
        holder.infoView.setGender(consumer.gender);
        holder.infoView.setLevel(consumer.rank_id);
        if ("1".equals(consumer.is_follow)) {
            holder.iv_status.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
        } else {
            holder.iv_status.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
        }
        holder.iv_status.setOnClickListener(addItemListener(consumer.userid, consumer));
        holder.itemView.setOnClickListener(addItemListener(consumer.userid, consumer));
    }

    /**
     * Sender ranking: the row shows the consumer, the send label and the total in balanceName
     * units.
     */
    private void showConsumer(UserViewHolder holder, int position, RankItem data) {
        User consumer = data.consumer;
        showCommon(holder, position, consumer);
        holder.tv_type.setText(typesend);
        holder.tv_unit.setText(balanceName);
        holder.tv_num.setText(data.total);
    }

    /**
     * Receiver ranking: the same row built from the receiver, with pointName as the unit.
     */
    private void showReceiver(UserViewHolder holder, int position, RankItem data) {
        User consumer = data.receiver;
        showCommon(holder, position, consumer);
        holder.tv_type.setText(typereceive);
        holder.tv_unit.setText(pointName);
        holder.tv_num.setText(data.total);
    }

    /**
     * Returns the cached listener for userId, or creates one bound to consumer. A cached listener
     * keeps the User it was first given, so it is valid only until clearItemListener runs for a
     * new list.
     */
    private UserClickListener addItemListener(String userId, User consumer) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserClickListener clickListener = mUserInfoListeners.get(userId);
        if (clickListener == null) {
            clickListener = new UserClickListener(consumer);
            mUserInfoListeners.put(userId, clickListener);
        }
        return clickListener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class UserClickListener implements View.OnClickListener {
        private User user;

        public UserClickListener(User user) {
            this.user = user;
        }

        /**
         * The follow icon toggles based on the held User's current is_follow. A row click opens
         * the profile only when the row's root view has id userRL, since the switch matches on
         * that id.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_status:
                    if ("1".equals(user.is_follow)) {// 已关注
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
        // Following oneself is refused locally with a toast, and no request is sent.
        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            this.showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {

            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    ResponseResult result = gson.fromJson(t, ResponseResult.class);
                    // On success the User changes in place, so the row redraws without another
                    // fetch. FollowEvent updates other copies of this user and GiftListData
                    // redraws this list. The local follow count goes up by one, and the updated
                    // UserInfo is broadcast.
                    if (result.getApi_code().equals("200")) {
                        user.is_follow = "1";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));// 将修改后的值发出变后

                        EventBus.getDefault().post(giftListData);
                        // 本地修改一个关注数
                        UserInfo userInfos = App.getApp().getUserInfo();
                        userInfos.follow_num = String.valueOf(userInfos.getFavNumInt() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Mirrors followUser but without the self check. A 200 reply sets is_follow to "0", broadcasts
     * the change and lowers the local follow count by one.
     */
    private void unfollowUser(final User user) {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/unfollow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson gson = new Gson();
                    ResponseResult result = gson.fromJson(t, ResponseResult.class);
                    if (result.getApi_code().equals("200")) {
                        user.is_follow = "0";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));// 将修改后的值发出变后
                        EventBus.getDefault().post(giftListData);
                        UserInfo userInfos = App.getApp().getUserInfo();
                        userInfos.follow_num = String.valueOf(userInfos.getFavNumInt() - 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Runs on the main thread for every FollowEvent, including the ones this fragment posts.
     * Each item's consumer or receiver, matching currentTag, takes the new is_follow when its
     * userid matches. The list is then redrawn through GiftListData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        if (mUsers == null) {
            return;
        }
        for (RankItem item : mUsers) {
            if (item == null) {
                continue;
            }
            User temp;
            if (currentTag == SEND) {
                temp = item.consumer;
            } else {
                temp = item.receiver;
            }

            if (temp != null) {
                if (temp.userid.equals(event.userid)) {
                    temp.is_follow = event.isfollow;
                }
            }
        }

        EventBus.getDefault().post(giftListData);
    }
}
