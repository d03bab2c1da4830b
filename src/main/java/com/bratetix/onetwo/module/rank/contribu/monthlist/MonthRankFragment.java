/*
 * Shows a monthly contribution ranking of up to 100 users for a given user id, falling back to the
 * logged-in user when none is set. getUserList requests the list over HTTP and, whatever the
 * outcome, posts this fragment's own MonthListData instance on the EventBus. onListDataChange
 * receives it on the main thread, ends the pull and progress indicators, and redraws. mUsers is
 * shared by the request callback, the event handlers and RankAdapter, and holds a single null
 * placeholder when the ranking is empty. Follow toggles go through UserClickListener to followUser
 * or unfollowUser, whose FollowEvent posts reach onFollowChanged to update matching rows.
 */
package com.bratetix.onetwo.module.rank.contribu.monthlist;

import android.annotation.SuppressLint;
import android.content.Context;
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

import lib.okhttp.simple.RequestParam;
import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class MonthRankFragment extends BaseFragment {
    /**
     * Identity token: only events carrying this exact instance refresh this fragment, so several
     * fragments can share the bus.
     */
    private MonthListData searchKeyListData;
    private PullLayout pullView;
    private MyRecyclerView rv_users;
    private ArrayList<RankItem> mUsers;
    private RankAdapter mUserAdapter;
    /**
     * Click listeners cached by user id, so each rebind reuses one listener per user; cleared
     * whenever the list is replaced.
     */
    private HashMap<String, UserClickListener> mUserInfoListeners;
    /**
     * Selects between ranking rows and the single full-size empty row; starts true and is
     * recomputed in onListDataChange.
     */
    private boolean haveListData = true;
    private String pointName;
    private String typesend;
    /**
     * User whose ranking is shown; null or empty means the logged-in user.
     */
    private String mUserId;

    /**
     * Stores the ranked user id; the no-arg constructor passes null, and onCreate restores the id
     * from saved state after recreation.
     */
    public MonthRankFragment(String userId) {
        super();
        searchKeyListData = new MonthListData();
        mUserId = userId;
    }

    public MonthRankFragment() {
        this(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key must match the one read in onCreate.
        outState.putString("rank_user_id", mUserId);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_contribution_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before any request can post, and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getString("rank_user_id");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pointName = App.getApp().getAppConfig().point_name;
        typesend = getResources().getString(R.string.Contribu_txt_4);
        // Relies on onFindView having assigned pullView; the footer pull is disabled because
        // onLoadMore does nothing and every request asks for page 0.
        pullView.setDelayDist(150);
        pullView.setCanPullFoot(false);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // The first request is deferred until the fragment is first visible.
        initData();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_users = (MyRecyclerView) findViewById(R.id.rv_users);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(final PullLayout pullLayout) {
                // A pull re-fetches the whole list; onListDataChange calls finishRefresh when the
                // request completes.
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
    }

    @Override
    public void onDestroy() {
        // Drops cached listeners, which hold User objects, before leaving the bus.
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        // initList must run first so the success callback and onListDataChange find a non-null
        // mUsers and adapter.
        initList();
        showProgress();
        getUserList();
    }

    private void initList() {
        mUsers = new ArrayList<RankItem>();
        mUserAdapter = new RankAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    private void getUserList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // TextUtils.isEmpty treats both null and "" as missing, so either falls back to the
        // logged-in user's id.
        if (!TextUtils.isEmpty(mUserId)) {
            param.addParam("userid", mUserId);
        } else {
            param.addParam("userid", App.getApp().getUserInfo().userid);
        }
        param.addParam("type", "month");
        // Always the first page with 100 entries; there is no paging.
        param.addParam("page", "0");
        param.addParam("num", "100");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/rankinglist/person?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // Posting the marker even on failure lets onListDataChange stop the spinner and
                // show the empty row if nothing is loaded.
                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    RankListResponse response = gson.fromJson(result, RankListResponse.class);
                    // Only an api_code of "200" replaces the list; any other code, or a parse
                    // exception, keeps the previous rows.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<RankItem> oldusers = response.data;
                        mUsers.clear();
                        // Cached listeners point at the old User objects, so they are dropped with
                        // the rows.
                        clearItemListener();
                        if (oldusers == null || oldusers.size() == 0) {

                        } else {
                            mUsers.addAll(oldusers);
                        }
                    }

                } catch (Exception e) {

                }
                // Posted on every success path, including errors caught above, so the UI always
                // leaves its loading state.
                EventBus.getDefault().post(searchKeyListData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(MonthListData data) {
        // Compared by reference, since MonthListData carries no fields; markers from other
        // fragments are ignored.
        if (data != searchKeyListData) {
            return;
        }
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        if (mUsers != null) {
            // Removes the placeholder left by an earlier empty result before the list is checked
            // again.
            mUsers.remove(null);
        }
        if (mUsers == null || mUsers.size() == 0) {
            haveListData = false;
            // Example: a response with no data leaves mUsers empty, so one null is added,
            // haveListData turns false and the adapter draws a single empty row.
            mUsers.add(null);
        } else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Positions 0 to 2 get medal icons; other positions must hide the icon explicitly because
     * holders are recycled.
     */
    private void showCommon(RankItemHolder holder, int position, User user) {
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
        // "1" means the current user follows this user; any other value, including null, shows the
        // not-followed icon.
        if ("1".equals(user.is_follow)) {
            holder.followIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
        } else {
            holder.followIcon.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
        }
        // Both views share one cached listener per user id, which dispatches on the clicked view's
        // id.
        holder.followIcon.setOnClickListener(addItemListener(user.userid, user));
        holder.itemView.setOnClickListener(addItemListener(user.userid, user));
    }

    private void showConsumer(RankItemHolder holder, int position, RankItem item) {
        // Assumes consumer is non-null, since showCommon dereferences it.
        User user = item.consumer;
        showCommon(holder, position, user);
        holder.typeView.setText(typesend);
        holder.unitView.setText(pointName);
        // total is shown as the server returned it, with the configured point name as its unit.
        holder.numView.setText(item.total);
    }

    private UserClickListener addItemListener(String userid, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        // If the same user id appears again, the listener built for its first User object is
        // reused until the cache is cleared.
        UserClickListener listener = mUserInfoListeners.get(userid);
        if (listener == null) {
            listener = new UserClickListener(user);
            mUserInfoListeners.put(userid, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private void followUser(final User user) {
        // Following oneself is refused locally with a toast and no request.
        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    ResponseResult response = gson.fromJson(result, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        // The User object is changed in place, so the row reflects it on the next
                        // redraw.
                        user.is_follow = "1";
                        // FollowEvent lets onFollowChanged update every row with this user id,
                        // here and in any other subscriber.
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);
                        UserInfo info = App.getApp().getUserInfo();
                        // Example: if getFavNumInt() returns 5, follow_num becomes "6"; the
                        // updated UserInfo is then posted for other listeners.
                        info.follow_num = String.valueOf(info.getFavNumInt() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        // Shows the server's message, with User_tip_1 passed to getApi_msg.
                        showToastShort(response.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Mirrors followUser but sets is_follow to "0" and decrements follow_num; there is no self
     * check here.
     */
    private void unfollowUser(final User user) {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/unfollow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    ResponseResult response = gson.fromJson(result, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        user.is_follow = "0";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);
                        UserInfo info = App.getApp().getUserInfo();
                        info.follow_num = String.valueOf(info.getFavNumInt() - 1);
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
     * Runs on the main thread. Every row whose consumer matches the userid is updated,
     * including duplicates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        if (mUsers == null) {
            return;
        }
        // Null placeholders and rows without a consumer are skipped.
        for (RankItem item : mUsers) {
            if (item == null) {
                continue;
            }
            User user = item.consumer;
            if (user != null) {
                if (user.userid.equals(event.userid)) {
                    user.is_follow = event.isfollow;
                }
            }
        }
        // Reposting the marker redraws this list even when the event came from another screen.
        EventBus.getDefault().post(searchKeyListData);
    }

    /**
     * Every row has the same view type, decided by haveListData, so switching modes needs
     * notifyDataSetChanged, which onListDataChange calls.
     */
    private class RankAdapter extends BaseAdapter {

        public RankAdapter(Context context, ArrayList<RankItem> list) {
            super(context, list);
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
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_rank, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return createHolder(parent, convertView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRankItem(((RankItemHolder) holder), position);
        }

        protected RankItemHolder createHolder(ViewGroup parent, View convertView, int viewType) {
            // The same holder type wraps the empty layout; findViewById yields null for views it
            // lacks, and bindRankItem never touches them in empty mode.
            return new RankItemHolder(convertView);
        }

        protected void bindRankItem(RankItemHolder holder, int position) {
            if (haveListData) {
                RankItem item = (RankItem) getItem(position);
                if (item != null) {
                    showConsumer(holder, position, item);
                }
            } else {//空数据item,让他占满RecyclerView
                // Sizes the placeholder to the RecyclerView's current bounds so the empty layout
                // fills it.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }

    }

    private class UserClickListener implements View.OnClickListener {
        private User user;

        public UserClickListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // iv_status is the follow icon and toggles following; userRL opens the profile; clicks
            // on views with other ids do nothing.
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

    /**
     * Looks up all row views once per inflated item.
     */
    private class RankItemHolder extends RecyclerView.ViewHolder {
        public AutofitTextView summaryView;
        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView followIcon;
        public ImageView rankIcon;
        public TextView typeView;
        public TextView numView;
        public TextView unitView;

        public RankItemHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            followIcon = (ImageView) itemView.findViewById(R.id.iv_status);
            summaryView = (AutofitTextView) itemView.findViewById(R.id.tv_sumary);
            rankIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            numView = (TextView) itemView.findViewById(R.id.tv_num);
            unitView = (TextView) itemView.findViewById(R.id.tv_unit);
        }
    }
}
