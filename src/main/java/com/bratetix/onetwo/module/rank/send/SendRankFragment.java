/*
 * Shows a platform-wide ranking of senders in a pull-to-refresh list, with day, week and all-time
 * tabs. Choosing a tab recolors the tabs, sets currentTag and calls getUserList, which fetches one
 * page of entries and refills mUsers. Every request ends, on success or failure, by posting the
 * shared SendListData instance on EventBus; onListDataChange then ends the pull and progress
 * states, inserts a null placeholder if nothing came back, and refreshes the adapter. Follow and
 * unfollow taps change the user in place and post a FollowEvent, which onFollowChanged applies to
 * every matching row before posting the same refresh signal.
 */
package com.bratetix.onetwo.module.rank.send;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.bratetix.onetwo.module.user.FollowEvent;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.rank.RankItem;
import com.bratetix.onetwo.pojo.rank.RankListResponse;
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

public class SendRankFragment extends BaseFragment
{
    private TextView tv_day; //day
    private TextView tv_week; //week
    private TextView tv_total; //total

    private PullLayout pullView;
    private MyRecyclerView rv_users;

    private RankAdapter mUserAdapter;
    private ArrayList<RankItem> mUsers;
    /**
     * Click listeners keyed by user id, so each rebind reuses one listener per user; created
     * lazily in addItemListener and emptied whenever a successful response replaces the list.
     */
    private HashMap<String, UserItemClickListener> mUserInfoListeners;

    /**
     * Tab codes; currentTag holds one of them, and getUserList maps DAY to "day", WEEK to "week"
     * and any other value to "all".
     */
    private final int DAY = 0;
    private final int WEEK = 1;
    private final int TOTAL = 2;
    private int currentTag = DAY;

    /**
     * Text colors for the selected and unselected tab, read from resources in afterOnCreate.
     */
    private int txtColorOn;
    private int txtColorNo;

    /**
     * balanceName is the currency unit from the app config and typesend a label string;
     * showConsumer writes both onto every row.
     */
    private String balanceName;
    private String typesend;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_sendrank);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate means the subscriber methods are live for the whole
        // lifecycle, until the matching unregister in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        balanceName = App.getApp().getAppConfig().balance_name;
        typesend = getResources().getString(R.string.Rank_txt_7);
        pullView.setDelayDist(150.0F);
        txtColorOn = getResources().getColor(R.color.rank_top2_txt_on);
        txtColorNo = getResources().getColor(R.color.rank_top2_txt_no);
        // Only pull-down refresh is used, which is why onPullFoot below is empty.
        pullView.setCanPullFoot(false);

    }

    /**
     * Loading waits until the fragment is first shown; initData then builds the list and starts
     * the first request for the day tab.
     */
    @Override
    public void afterOnCreateAndFirstVisible()
    {
        super.afterOnCreateAndFirstVisible();
        initData();

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_total = (TextView) findViewById(R.id.tv_total);

        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_users = (MyRecyclerView) findViewById(R.id.rv_users);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_day.setOnClickListener(this);
        tv_week.setOnClickListener(this);
        tv_total.setOnClickListener(this);

        // A header pull reloads the current tab without showing the progress indicator, unlike a
        // tab click.
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onLoadMore(PullLayout pullLayout) {

            }

            @Override
            public void onRefresh(PullLayout pullLayout) {
                getUserList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_day:
                selectDayList();
                break;
            case R.id.tv_week:
                selectWeekList();
                break;
            case R.id.tv_total:
                selectTotalList();
                break;
        }
    }

    @Override
    public void onDestroy() {
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Each select method highlights its own tab and sets currentTag before getUserList reads it,
     * returns the list to the top, and shows progress that onListDataChange later dismisses.
     */
    private void selectDayList() {
        tv_day.setTextColor(txtColorOn);
        tv_week.setTextColor(txtColorNo);
        tv_total.setTextColor(txtColorNo);
        currentTag = DAY;
        rv_users.scrollToPositionWithOffset(0, 0);
        showProgress();
        getUserList();
    }

    private void selectWeekList() {
        tv_day.setTextColor(txtColorNo);
        tv_week.setTextColor(txtColorOn);
        tv_total.setTextColor(txtColorNo);
        currentTag = WEEK;
        rv_users.scrollToPositionWithOffset(0, 0);
        showProgress();
        getUserList();
    }

    private void selectTotalList() {
        tv_day.setTextColor(txtColorNo);
        tv_week.setTextColor(txtColorNo);
        tv_total.setTextColor(txtColorOn);
        currentTag = TOTAL;
        rv_users.scrollToPositionWithOffset(0, 0);
        showProgress();
        getUserList();
    }

    private void initData() {
        // initList has to come first, because the request callback and onListDataChange both use
        // mUsers and mUserAdapter.
        initList();
        selectDayList();
    }

    private void initList() {
        // The adapter holds this same list object, so later updates change it in place and then
        // notify rather than replacing it.
        mUsers = new ArrayList<>();
        mUserAdapter = new RankAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    private void getUserList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        if (currentTag == DAY) {
            param.addParam("type","day");
        } else if (currentTag == WEEK) {
            param.addParam("type","week");
        } else {
            param.addParam("type","all");
        }
        // Always page "0" with num "100"; with the footer pull disabled, nothing requests later
        // pages.
        param.addParam("page","0");
        param.addParam("num","100");

        String url = ApiUrls.mainHostResolved + "w11/rankinglist/platform?";
        HttpClient.getInstance().getAsync(url, param, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                // On a network failure the rows are left as they were, but the signal is still
                // posted so the pull and progress states end.
                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    RankListResponse responseResult = new Gson().fromJson(response, RankListResponse.class);
                    // Only api_code "200" replaces the rows; any other code, or an exception
                    // swallowed by the catch below, keeps the previous rows while the refresh
                    // signal still fires.
                    if (responseResult.getApi_code().equals("200")) {
                        ArrayList<RankItem> users = responseResult.data;
                        mUsers.clear();
                        // Cached listeners hold the previous User objects, so they are dropped
                        // here and the next bind builds listeners around the newly parsed users.
                        clearItemListener();
                        if (users != null && users.size() != 0)
                            mUsers.addAll(users);
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                EventBus.getDefault().post(searchKeyListData);
            }
        });
    }

    /**
     * One shared instance is reused as a pure signal; it carries no data, and subscribers react
     * only to its type.
     */
    private SendListData searchKeyListData = new SendListData();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(SendListData listData) {
        pullView.finishLoadMore();
        pullView.finishRefresh();
        dismissProgress();
        if (mUsers == null || mUsers.size() == 0 || (mUsers.size() == 1 && mUsers.get(0) == null)) {
            haveListData = false;
            if (mUsers.size() == 0) mUsers.add(null);
        } else {
            haveListData = true;

        }
        mUserAdapter.notifyDataSetChanged();

    }

    /**
     * Read by the adapter to choose both the view type and the layout for every position; it
     * starts true and changes only in onListDataChange.
     */
    private boolean haveListData = true;

    private class RankAdapter extends BaseAdapter {

        public RankAdapter(Context context, ArrayList mlist) {
            super(context, mlist);
        }

        /**
         * Type 0 for ranking rows, 1 for the empty placeholder; since the flag covers the whole
         * list, all positions share one type at a time.
         */
        @Override
        public int getItemViewType(int position) {
            if (haveListData) {
                return 0;
            }
            return 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Inflates by the flag instead of viewType; the two agree because getItemViewType
            // derives from the same flag.
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_rank, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }

        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            // Both the row layout and the empty layout get a RankViewHolder; in empty mode
            // bindRankItem touches only itemView, not the looked-up child views.
            return newViewHolder(parent, itemView, viewType);
        }

        protected RankViewHolder newViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new RankViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            bindRankItem((RankViewHolder) vh, position);
        }

        /**
         * Data rows skip a null item; in empty mode the placeholder is stretched to the
         * RecyclerView's current width and height so it fills the list area.
         */
        protected void bindRankItem(RankViewHolder holder, int position) {
            if (haveListData) {
                RankItem item = (RankItem) getItem(position);
                if (item != null) {
                    showConsumer(holder, position, item);
                }
            } else {
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }
    }

    /**
     * Positions 0, 1 and 2 get the first, second and third place images; from position 3 on the
     * icon is set to GONE explicitly, because a recycled holder may still be showing a medal.
     */
    private void showCommon(RankViewHolder holder, int position, User user) {
        if (position == 0) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageBitmap(BitmapCache.getBitmap(R.drawable.list_one));
        } else if (position == 1) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageBitmap(BitmapCache.getBitmap(R.drawable.list_two));
        } else if (position == 2) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageBitmap(BitmapCache.getBitmap(R.drawable.list_three));
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        // The avatar URL is built from the user id plus update_avatar_time.
        holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
        holder.avatarView.setVipTime(user.vip_util);
        holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_userlist_name_txt));
        holder.infoView.setNick(user.nickname);
        holder.infoView.setGender(user.gender);
        holder.infoView.setLevel(user.rank_id);
        // is_follow is a string; only "1" counts as followed, and any other value, null included,
        // shows the not-followed icon.
        if ("1".equals(user.is_follow)) {
            holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
        } else {
            holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
        }
        // The follow icon and the whole row share this user's cached listener, which tells them
        // apart by view id.
        holder.statusView.setOnClickListener(addItemListener(user.userid, user));
        holder.itemView.setOnClickListener(addItemListener(user.userid, user));

    }

    private class RankViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public InfoView infoView;

        public ImageView statusView;

        public AutofitTextView summaryView;
        public ImageView iconView;
        public TextView typeView;
        public TextView numView;
        public TextView unitView;

        /**
         * Child views are looked up once per inflated item view and reused on every rebind.
         */
        public RankViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            statusView = (ImageView) itemView.findViewById(R.id.iv_status);
            summaryView = (AutofitTextView) itemView.findViewById(R.id.tv_sumary);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            numView = (TextView) itemView.findViewById(R.id.tv_num);
            unitView = (TextView) itemView.findViewById(R.id.tv_unit);
        }
    }

    /**
     * The ranked user is item.consumer; the row also shows the label, the server's total string as
     * is, and the currency unit.
     */
    private void showConsumer(RankViewHolder holder, int position, RankItem item) {
        showCommon(holder, position, item.consumer);
        holder.typeView.setText(typesend);
        holder.unitView.setText(balanceName);
        holder.numView.setText(item.total);
    }

    /**
     * Returns the stored listener for userid, or creates and stores one that wraps user. Because
     * the first stored User wins, a later bind with a different User object for the same id still
     * gets the earlier listener until clearItemListener runs.
     */
    private UserItemClickListener addItemListener(String userid, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserItemClickListener userItemClickListener = mUserInfoListeners.get(userid);
        if (userItemClickListener == null) {
            userItemClickListener = new UserItemClickListener(user);
            mUserInfoListeners.put(userid, userItemClickListener);
        }
        return userItemClickListener;
    }

    private void clearItemListener() {

        // Tolerates being called before the map exists, as onDestroy may do.
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * Keeps a reference to the same User object the row was bound from, so follow changes made
     * through it show when the row is rebound.
     */
    private class UserItemClickListener implements View.OnClickListener {

        private User user;

        public UserItemClickListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {

            // A tap on iv_status toggles follow based on the current is_follow; a tap on a view
            // whose id is userRL opens that user's profile; any other id does nothing.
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
        // Following yourself is refused with a toast before any request is sent.
        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        String url = ApiUrls.mainHostResolved + "w11/follow/" + user.userid + "?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ResponseResult responseResult = new Gson().fromJson(response, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        // On success the user is marked followed, a FollowEvent is broadcast, and
                        // the list is signalled to redraw.
                        user.is_follow = "1";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);

                        UserInfo userInfo = App.getApp().getUserInfo();
                        // follow_num is kept as a string, so it goes through getFavNumInt, is
                        // raised by one and stored back; example: "5" becomes "6". The updated
                        // UserInfo is then posted for other subscribers.
                        userInfo.follow_num = String.valueOf(userInfo.getFavNumInt() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());

                    } else {
                        // A non-200 reply shows the text from getApi_msg instead of changing any
                        // state.
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });

    }

    /**
     * Mirrors followUser, but without the self check, sets is_follow to "0" and lowers follow_num
     * by one; example: "6" becomes "5".
     */
    private void unfollowUser(final User user) {
        String url = ApiUrls.mainHostResolved + "w11/unfollow/" + user.userid + "?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ResponseResult responseResult = new Gson().fromJson(response, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        user.is_follow = "0";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);

                        UserInfo userInfo = App.getApp().getUserInfo();
                        userInfo.follow_num = String.valueOf(userInfo.getFavNumInt() - 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent followEvent) {
        if (mUsers == null) return;
        for (RankItem item : mUsers) {
            User consumer = item == null ? null : item.consumer;
            if (consumer != null && consumer.userid.equals(followEvent.userid)) {
                consumer.is_follow = followEvent.isfollow;
            }
        }
        EventBus.getDefault().post(searchKeyListData);
    }
}
