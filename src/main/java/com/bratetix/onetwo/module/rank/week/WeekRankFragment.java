/*
 * Shows a weekly ranking list with two tabs, one ranking senders and one ranking receivers,
 * fetched over HTTP, with a follow toggle on each row. When the fragment is first visible,
 * initData builds the list, and each tab click, pull or refresh calls getUserList. That callback
 * fills mUsers on the main thread and posts a WeekListData event. onListDataChange handles that
 * event: it stops the progress indicators, picks between rows and an empty view, and redraws.
 * Follow and unfollow requests change the shared User objects and post FollowEvent, which
 * onFollowChanged applies to the list before reposting the redraw event. mUsers, currentTag,
 * haveListData and the listener cache are shared by all of these paths.
 */
package com.bratetix.onetwo.module.rank.week;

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

public class WeekRankFragment extends BaseFragment {


    private PullLayout pullView;
    private MyRecyclerView rv_users;
    /**
     * Passed to UserAdapter once in initList and then changed only in place (clear, addAll, add),
     * so the adapter keeps reading the same instance.
     */
    private UserAdapter mUserAdapter;
    private ArrayList<RankItem> mUsers;
    /**
     * Keyed by user id so a rebound row reuses its listener; emptied whenever the list content is
     * replaced, so no listener outlives the User objects it was created for.
     */
    private HashMap<String, UserClickListener> mUserInfoListeners;

    private TextView tv_send;
    private TextView tv_receive;

    private int txtColorOn;
    private int txtColorNo;
    private String pointName;
    private String balanceName;
    private String typesend;
    private String typereceive;
    /**
     * SEND and RECEIVE pick both the request path and which side of a RankItem (consumer or
     * receiver) a row shows.
     */
    private final int SEND = 0;
    private final int RECEIVE = 1;
    /**
     * Only updated when a 200 response is applied, so it names the list currently on screen, not
     * necessarily the highlighted tab.
     */
    private int currentTag = SEND;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_weekrank);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy; list and follow events reach this fragment only
        // between the two calls.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pointName = App.getApp().getAppConfig().point_name;
        balanceName = App.getApp().getAppConfig().balance_name;
        typesend = getResources().getString(R.string.Rank_txt_7);
        typereceive = getResources().getString(R.string.Rank_txt_8);

        pullView.setDelayDist(150);
        txtColorOn = getResources().getColor(R.color.rank_top2_txt_on);
        txtColorNo = getResources().getColor(R.color.rank_top2_txt_no);
        // Only one page is ever requested, so the pull-up footer is turned off and onLoadMore is
        // left empty.
        pullView.setCanPullFoot(false);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // The first request waits until the fragment is actually shown, not just created.
        initData();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_receive = (TextView) findViewById(R.id.tv_receive);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_users = (MyRecyclerView) findViewById(R.id.rv_users);

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_send.setOnClickListener(this);
        tv_receive.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onLoadMore(PullLayout pullLayout) {

            }

            @Override
            public void onRefresh(PullLayout pullLayout) {
                // Reloads the list last applied, because currentTag changes only after a
                // successful load.
                getUserList(currentTag);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_send:
                selectSendList();
                break;
            case R.id.tv_receive:
                selectReceiveList();
                break;
        }
    }

    @Override
    public void onDestroy() {
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void selectSendList() {
        tv_send.setTextColor(txtColorOn);
        tv_receive.setTextColor(txtColorNo);
        // Jumps back to rank one so the new list is not shown from the old scroll offset.
        rv_users.scrollToPositionWithOffset(0, 0);
        // Dismissed in onListDataChange, which every outcome of getUserList posts to.
        showProgress();
        getUserList(SEND);
    }

    private void selectReceiveList() {
        tv_send.setTextColor(txtColorNo);
        tv_receive.setTextColor(txtColorOn);
        rv_users.scrollToPositionWithOffset(0, 0);

        showProgress();
        getUserList(RECEIVE);
    }

    private void initData() {
        // The list must exist before the request, because the response is written straight into
        // mUsers.
        initList();
        selectSendList();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    /**
     * Requests the week ranking, page 0 with 100 entries, from the path for the tab. Every
     * outcome posts searchKeyListData, including a non-200 code, a parse error and a network
     * failure. That way the refresh indicator and progress are always dismissed.
     */
    private void getUserList(final int tag) {
        HttpClient.ActionParam ap = new HttpClient.ActionParam();
        String rankinglistPath = "";
        if (tag == SEND) {//送出
            rankinglistPath = "rankinglist/platform?";
        } else {//收到
            rankinglistPath = "rankinglist/plateformreceive?";
        }

        // The query asks for week data, page 0, up to 100 entries.
        ap.addParam("type", "week");
        ap.addParam("page", "0");
        ap.addParam("num", "100");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved+"w11/" + rankinglistPath, ap, new HttpCallback() {

            @Override
            public void onSuccess(final String text) {
                // The list and its tab change together on the main thread, where the adapter draws them.
                rv_users.post(new Runnable() {
                    @Override
                    public void run() {
                        showUsers(tag, text);
                    }
                });
            }

            private void showUsers(int tag, String text) {
                try {

                    RankListResponse response = new Gson().fromJson(text, RankListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<RankItem> rankUsers = response.data;
                        // Set together with the new content so rows bind with the matching
                        // consumer or receiver side.
                        currentTag = tag;
                        mUsers.clear();
                        // The old listeners hold User objects from the previous response; dropping
                        // them makes the new rows create listeners for the new objects.
                        clearItemListener();
                        // A null or empty list leaves mUsers empty, and onListDataChange then adds
                        // the placeholder; a non-200 code leaves the old list untouched.
                        if (rankUsers == null || rankUsers.size() == 0) {
                        } else {
                            mUsers.addAll(rankUsers);
                        }
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }

                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onFailure(Throwable throwable) {
                EventBus.getDefault().post(searchKeyListData);
            }

        });
    }

    /**
     * One shared instance that carries no data and acts only as a redraw signal.
     */
    private WeekListData searchKeyListData = new WeekListData();

    /**
     * Every list change ends here on the main thread. Posts come from HTTP callbacks, follow
     * changes and the follow handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(WeekListData cl) {
        // Both indicators are finished on every post, whatever triggered it, so a pending refresh
        // or progress never stays on screen.
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // Before initList runs there is no list or adapter to redraw.
        if (mUsers == null) {
            return;
        }
        // Example: an empty response leaves size 0, so null is added, giving size 1 and one
        // empty-view row; a later post sees get(0) == null and adds no second null. showUsers
        // clears this placeholder before adding real rows.
        if (mUsers.size() == 0 || mUsers.get(0) == null) {
            haveListData = false;
            // placeholder item so the empty view is shown
            if (mUsers.size() == 0) {
                mUsers.add(null);
            }
        } else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * One flag decides the layout of every row at once.
     */
    private boolean haveListData = true;

    private class UserAdapter extends BaseAdapter {

        public UserAdapter(Context mContext, ArrayList<RankItem> mList) {
            super(mContext, mList);
        }

        /**
         * All positions share one type; flipping haveListData before notifyDataSetChanged makes
         * the RecyclerView build holders from the other layout.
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
            // Reads the same flag as getItemViewType instead of viewType, so the two always agree.
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_rank, parent, false);
            }
            return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View v, int viewType) {
            return newViewHolder(parent, v, viewType);
        }

        protected UserViewHolder newViewHolder(ViewGroup parent, View v, int viewType) {
            return new UserViewHolder(v);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((UserViewHolder) holder, position);
        }

        protected void bindItem(UserViewHolder holder, int position) {
            // When the placeholder is shown, only itemView is touched, since the empty layout is
            // not a ranking row.
            if (haveListData) {
                RankItem rankUser = (RankItem) getItem(position);
                // Guards against a null item reaching this branch.
                if (rankUser != null) {
                    if (currentTag == SEND) {
                        showConsumer(holder, position, rankUser);
                    } else {
                        showReceiver(holder, position, rankUser);
                    }
                }
            } else {
                // Stretches the empty view over the whole list area so it fills the visible space.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }


    }

    /**
     * Used for both layouts; the fields are only read when a real ranking row is bound.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView statusView;
        public AutofitTextView summaryView;
        public TextView typeView;
        public TextView numView;
        public TextView unitView;

        public UserViewHolder(View itemView) {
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
     * The top three positions get medal images; all others explicitly hide the icon so a recycled
     * holder does not keep a medal.
     */
    private void showCommon(UserViewHolder holder, int position, User user) {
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

        holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
        holder.avatarView.setVipTime(user.vip_util);
        holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_userlist_name_txt));
        holder.infoView.setNick(user.nickname);
        holder.infoView.setGender(user.gender);
        holder.infoView.setLevel(user.rank_id);
        // Only the string "1" counts as followed; any other value, null included, shows the
        // unfollowed icon.
        if ("1".equals(user.is_follow)) {
            holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
        } else {
            holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
        }
        // The icon and the whole row share one listener, which tells them apart by view id; the
        // row opens the profile only if the item's root view has the id userRL.
        holder.statusView.setOnClickListener(addItemListener(user.userid, user));
        holder.itemView.setOnClickListener(addItemListener(user.userid, user));
    }

    /**
     * Senders are ranked in the balance unit, and showReceiver uses the point unit; both show the
     * server's total text as given.
     */
    private void showConsumer(UserViewHolder holder, int position, RankItem rankUser) {
        showCommon(holder, position, rankUser.consumer);
        holder.typeView.setText(typesend);
        holder.unitView.setText(balanceName);
        holder.numView.setText(rankUser.total);
    }

    private void showReceiver(UserViewHolder holder, int position, RankItem rankUser) {
        showCommon(holder, position, rankUser.receiver);
        holder.typeView.setText(typereceive);
        holder.unitView.setText(pointName);
        holder.numView.setText(rankUser.total);
    }

    private class UserClickListener implements View.OnClickListener {
        /**
         * The same User object that the row displays, so changing is_follow here is what the next
         * redraw shows.
         */
        private User user;

        public UserClickListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.userRL:
                    UserInfoActivity.startFrom(getContext(), user.userid);
                    break;
                case R.id.iv_status:
                    if ("1".equals(user.is_follow)) {
                        unfollowUser(user);
                    } else {
                        followUser(user);
                    }
                    break;
            }
        }

    }

    /**
     * Returns the cached listener for the id if one exists, so the User passed in is used only on
     * first creation after each clear.
     */
    private UserClickListener addItemListener(String userid, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserClickListener userClickListener = mUserInfoListeners.get(userid);
        if (userClickListener == null) {
            userClickListener = new UserClickListener(user);
            mUserInfoListeners.put(userid, userClickListener);
        }
        return userClickListener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private void followUser(final User user) {
        // Following yourself is refused with a toast and no request is sent.
        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {

            @Override
            public void onSuccess(String text) {
                try {

                    ResponseResult rs = new Gson().fromJson(text, ResponseResult.class);
                    // Any code other than "200" only shows a toast and leaves the row unchanged.
                    if (rs.getApi_code().equals("200")) {
                        // The flag is set before posting FollowEvent, so onFollowChanged and other
                        // subscribers see the new state; the list event then redraws this
                        // fragment.
                        user.is_follow = "1";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);
                        UserInfo info = App.getApp().getUserInfo();
                        // The signed-in user's follow count is rewritten as one more than
                        // getFavNumInt(), then the updated UserInfo is posted for other listeners.
                        info.follow_num = String.valueOf(info.getFavNumInt() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(rs.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Follow requests show no progress, so a network failure only needs a toast and
                // posts no list event.
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

        });

    }

    /**
     * Mirrors followUser without the self-check; on success it sets "0" and lowers the follow
     * count by one.
     */
    private void unfollowUser(final User user) {

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/unfollow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {

            @Override
            public void onSuccess(String text) {
                try {

                    ResponseResult rs = new Gson().fromJson(text, ResponseResult.class);
                    if (rs.getApi_code().equals("200")) {
                        user.is_follow = "0";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);
                        UserInfo info = App.getApp().getUserInfo();
                        info.follow_num = String.valueOf(info.getFavNumInt() - 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(rs.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

        });

    }

    /**
     * Runs on the main thread with the other list changes. It only changes data and posts the
     * list event for the redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent fe) {
        if (mUsers == null) {
            return;
        }
        // Walks every row so a user who appears in this list is updated by a follow change made on
        // any screen.
        for (RankItem rankUser : mUsers) {
            // the empty list holds a null placeholder item
            if (rankUser == null) {
                continue;
            }
            User user;
            // Only the side shown by the current tab is checked, matching what the rows display.
            if (currentTag == SEND) {
                user = rankUser.consumer;
            } else {
                user = rankUser.receiver;
            }
            // A row with no user on that side is skipped rather than dereferenced.
            if (user != null && user.userid.equals(fe.userid)) {
                user.is_follow = fe.isfollow;
            }
        }
        // One redraw after all matching rows are updated, not one per row.
        EventBus.getDefault().post(searchKeyListData);
    }
}
