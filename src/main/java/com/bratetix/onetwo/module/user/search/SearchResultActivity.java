/*
 * Shows the users that match a set of search filters and lets the user follow or unfollow them
 * from the list. SearchParams arrives under the "searchkey" extra, and getUserList turns its
 * filters into a paged w11/filter request. Each reply either replaces or extends mUsers, depending
 * on currentMode. Every reply, failure or follow change posts the shared SearchResultListData on
 * EventBus, and onListDataChange then stops the pull indicators, adds an empty-view placeholder if
 * needed and redraws the adapter. The activity registers with EventBus in onCreate and unregisters
 * in onDestroy, so it receives these signals, and FollowEvents from elsewhere, only while it is
 * alive.
 */
package com.bratetix.onetwo.module.user.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.user.FollowEvent;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.user.UserListResponse;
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

/**
 * 用于显示搜索的用户数据
 */
public class SearchResultActivity extends BaseActivity {

    private ImageView iv_back;
    private PullLayout pullView;
    private MyRecyclerView rv_users;
    /**
     * Caches one click listener per userid so that rebinding a row reuses its listener instead of
     * allocating a new one; the map is created lazily and emptied whenever the list is replaced.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners;
    private UserListAdapter mUserAdapter;

    /**
     * Zero-based page index sent as "page"; refresh resets it to 0 and load-more derives it from
     * how many users are already held.
     */
    private int pageNo = 0;
    /**
     * Page size, sent as "num" and also used to decide whether more pages may exist.
     */
    private int pageNum = 15;
    private final static int MODE_REFRESH = 0;
    private final static int MODE_LOADMORE = 1;
    /**
     * Decides whether a successful reply replaces mUsers (refresh) or is appended to it (load
     * more).
     */
    private int currentMode = MODE_REFRESH;

    private String defaultSumary;
    private SearchParams mParams;

    /**
     * Backing list shared with the adapter; it holds a single null entry when the search returned
     * nobody.
     */
    private ArrayList<User> mUsers;
    /**
     * A single shared instance posted as a "list changed" signal; only its type matters, since it
     * has no content.
     */
    private SearchResultListData searchKeyListData = new SearchResultListData();
    /**
     * When false, every row uses the empty-data layout instead of the user-row layout.
     */
    private boolean haveListData = true;

    /**
     * Reuses the caller's intent by retargeting it at this activity, keeping its extras; the
     * intent must carry a "searchkey" SearchParams, because getUserList reads mParams fields
     * directly.
     */
    public static void startFrom(Context context,Intent intent) {
        if (intent == null) {
            intent = new Intent(context, SearchResultActivity.class);
        }else {
            intent.setClass(context, SearchResultActivity.class);
        }

        context.startActivity(intent);
    }

    /**
     * Preferred entry point: wraps the filters into a new intent under the key that onGetIntent
     * reads back.
     */
    public static void startFrom(Context context, SearchParams searchParams) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("searchkey", searchParams);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_user_result);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mParams = (SearchParams) intent.getSerializableExtra("searchkey");
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_users = (MyRecyclerView) findViewById(R.id.rv_users);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate means the subscriber is in place before anything
        // triggered by the base onCreate posts a SearchResultListData.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // Text shown in place of a user's summary when that summary is empty.
        defaultSumary = getResources().getString(R.string.UserItem_txt_1);

        // The list and adapter must exist before the first request, because the response callbacks
        // read mUsers.
        initList();
        showProgress();
        getUserList();
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);

        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout parent) {
                // A pull-down always restarts from page 0, and the successful reply replaces the
                // whole list.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout parent) {
                // Derives the next page from the count already loaded: with 30 users and pageNum
                // 15, pageNo becomes 2, the third zero-based page.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getUserList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dropping the cached listeners releases the User objects they hold before EventBus is
        // unregistered.
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserListAdapter(this, mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(this));
        rv_users.setAdapter(mUserAdapter);

    }

    /**
     * Builds the filter query from mParams plus the paging values and fetches it asynchronously;
     * every outcome ends by posting searchKeyListData, so the spinners always stop.
     */
    private void getUserList() {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        // The time filter is always sent; the other filters are added only when they carry a
        // value.
        params.addParam("time_type", mParams.time);
        // "-1" means no gender filter
        if (!mParams.gender.equals("-1")) {
            params.addParam("gender", mParams.gender);
        }
        // Null or empty age, constellation and city values are left out of the query entirely.
        if (!TextUtils.isEmpty(mParams.age)) {
            params.addParam("age_type", mParams.age);
        }
        if (!TextUtils.isEmpty(mParams.star)) {
            params.addParam("constellation", mParams.star);
        }
        if (!TextUtils.isEmpty(mParams.city)) {
            params.addParam("city_id", mParams.city);
        }

        params.addParam("page", String.valueOf(pageNo));
        params.addParam("num", String.valueOf(pageNum));
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/filter?",
                params, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        // The footer pull stays enabled only when the list size is a non-zero
                        // multiple of pageNum: 30 enables it, while 22 or 0 disables it, because a
                        // short page means no further pages.
                        if ((mUsers.size() % pageNum == 0) && (mUsers.size() != 0)) {
                            pullView.setCanPullFoot(true);
                        } else {
                            pullView.setCanPullFoot(false);
                        }
                        // A failed request leaves mUsers untouched but still signals, so the
                        // refresh and load-more indicators are dismissed.
                        EventBus.getDefault().post(searchKeyListData);
                    }

                    @Override
                    public void onSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            // A malformed reply, a missing field or a code other than "200" is
                            // swallowed by the catch or skipped by the check, leaving the list as
                            // it was.
                            UserListResponse rs = gson.fromJson(json, UserListResponse.class);
                            if (rs.getApi_code().equals("200")) {
                                ArrayList<User> uList = rs.data;
                                // On a refresh, old rows and their cached listeners are discarded
                                // only once a valid reply arrives, so a failed refresh keeps the
                                // previous results.
                                if (currentMode != MODE_LOADMORE) {
                                    mUsers.clear();
                                    clearItemListener();
                                }
                                // An empty page in refresh mode leaves mUsers empty, and
                                // onListDataChange then shows the empty view; in load-more mode it
                                // simply adds nothing.
                                if (uList == null || uList.size() == 0) {

                                } else {
                                    mUsers.addAll(uList);
                                }
                            }
                        } catch (Exception e) {

                        }
                        // Same footer rule as in onFailure, applied to the list after this reply
                        // was merged.
                        if ((mUsers.size() % pageNum == 0) && (mUsers.size() != 0)) {
                            pullView.setCanPullFoot(true);
                        } else {
                            pullView.setCanPullFoot(false);
                        }
                        EventBus.getDefault().post(searchKeyListData);
                    }
                });
    }


    /**
     * Runs on the main thread whatever thread posted the signal, which lets background callbacks
     * and onFollowChanged trigger UI updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(SearchResultListData searchKeyListData) {
        // Both indicators are finished every time, because the signal does not say which kind of
        // request, if any, caused it.
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();

        // With no users, a single null is appended so the adapter has exactly one row to show the
        // empty-data layout.
        if (mUsers != null) {
            mUsers.remove(null);
        }
        if ((mUsers != null) && (mUsers.size() != 0)) {
            haveListData = true;
        } else {
            haveListData = false;
            // placeholder item for the empty-data view
            mUsers.add(null);
        }
        mUserAdapter.notifyDataSetChanged();

    }


    /**
     * Returns the cached listener for userid, creating one for the given user on first use; a
     * later call with a different User object for the same id still gets the first listener and
     * its User.
     */
    private ItemClickListener addItemListener(String userid, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener itemClickListener = mUserInfoListeners.get(userid);
        if (itemClickListener == null) {
            itemClickListener = new ItemClickListener(user);
            mUserInfoListeners.put(userid, itemClickListener);
        }
        return itemClickListener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }


    /**
     * Adapter over mUsers that uses haveListData to pick either user rows or the single full-size
     * empty row.
     */
    private class UserListAdapter extends BaseAdapter<User, UserViewHolder> {


        public UserListAdapter(Context context, ArrayList<User> list) {
            super(context, list);
        }

        /**
         * 0 for user rows, 1 for the empty-data view.
         */
        @Override
        public int getItemViewType(int position) {
            // Every position gets the same type, because the list is either all users or only the
            // placeholder.
            if (haveListData) {
                return 0;
            }
            return 1;
        }

        /**
         * Create a new view.
         *
         * @param parent   parent view 父布局
         * @param viewType view type 视图布局Type
         * @return view 返回相应得视图布局
         */
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_summary, parent, false);
            }
            return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);

        }

        @Override
        protected UserViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {

            return new UserViewHolder(view);
        }


        /**
         * Binds user data when real rows are shown; otherwise it stretches the placeholder row to
         * fill the RecyclerView.
         */
        @Override
        protected void afterBindViewHolder(UserViewHolder holder, int position) {

            if (haveListData) {
                User user = getItem(position);
                // Skips the null placeholder if it is ever bound as a user row.
                if (user != null) {
                    holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
                    holder.avatarView.setVipTime(user.vip_util);
                    holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_userlist_name_txt));
                    holder.infoView.setNick(user.nickname);
                    holder.infoView.setGender(user.gender);
                    holder.infoView.setLevel(user.rank_id);

                    if (TextUtils.isEmpty(user.summary)) {
                        holder.summaryView.setText(defaultSumary);
                    } else {
                        holder.summaryView.setText(user.summary);
                    }

                    // A flag of "1" means the user is already followed; any other value, including
                    // null, shows the not-followed icon.
                    if ("1".equals(user.is_follow)) {
                        holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
                    } else {
                        holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
                    }
                    // The same listener serves the status icon and the whole row;
                    // ItemClickListener chooses the action from the clicked view's id.
                    holder.statusView.setOnClickListener(addItemListener(user.userid, user));
                    holder.itemView.setOnClickListener(addItemListener(user.userid, user));
                }
            } else {
                // Sizing the row to the list's current dimensions makes the empty-data view fill
                // the visible area.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }
    }


    /**
     * Holds the user-row child views; for the empty-data layout these lookups find nothing and
     * stay unused.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {

        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView statusView;
        public AutofitTextView summaryView;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            statusView = (ImageView) itemView.findViewById(R.id.iv_status);
            summaryView = (AutofitTextView) itemView.findViewById(R.id.tv_sumary);
        }
    }

    /**
     * Routes clicks for one user: the status icon toggles the follow state based on is_follow, and
     * the row id opens that user's profile.
     */
    private class ItemClickListener implements View.OnClickListener {
        private User user;

        public ItemClickListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_status:
                    if ("1".equals(user.is_follow)) {
                        unfollowUser(user);
                    } else {
                        followUser(user);
                    }
                    break;
                case R.id.userRL:
                    UserInfoActivity.startFrom(SearchResultActivity.this, user.userid);
                    break;
            }
        }
    }

    /**
     * Sends a follow request for user; on success it updates the local flag, broadcasts the change
     * and increments the signed-in user's follow count.
     */
    private void followUser(User user) {
        // Following yourself is refused locally with a toast, and no request is sent.
        if(user.userid.equals(App.getApp().getUserInfo().userid)){
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + user.userid + "?",
                (RequestParam) null, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        showToastShort(getResources().getString(R.string.Tip_Net_E));
                    }

                    @Override
                    public void onSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            ResponseResult rs = gson.fromJson(json, ResponseResult.class);
                            if (rs.getApi_code().equals("200")) {
                                // The flag is changed in place on the User held by the list and
                                // the listener, so the icon flips on the next redraw.
                                user.is_follow = "1";
                                // This activity also receives the FollowEvent in onFollowChanged,
                                // and other subscribers learn about the change too.
                                EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                                EventBus.getDefault().post(searchKeyListData);

                                // 关注加一
                                UserInfo userInfo = App.getApp().getUserInfo();
                                // Pre-increments the current count, so a follow_num of "5" becomes
                                // "6"; the updated UserInfo is then posted for any listener that
                                // shows it.
                                int favnumInt = userInfo.getFavNumInt();
                                userInfo.follow_num = String.valueOf(++favnumInt);
                                EventBus.getDefault().post(App.getApp().getUserInfo());
                            } else {
                                // A non-200 reply shows a toast built by rs.getApi_msg from the
                                // User_tip_1 string, and nothing local changes.
                                showToastShort(rs.getApi_msg(getResources().getString(R.string.User_tip_1)));
                            }
                        } catch (Exception e) {
                            showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                        }
                    }
                });
    }

    /**
     * Mirror of followUser that sends the unfollow request; it has no self-check.
     */
    private void unfollowUser(User user) {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/unfollow/" + user.userid + "?",
                (RequestParam) null, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        showToastShort(getResources().getString(R.string.Tip_Net_E));
                    }

                    @Override
                    public void onSuccess(String json) {
                        try {
                            Gson gson = new Gson();
                            ResponseResult rs = gson.fromJson(json, ResponseResult.class);
                            if (rs.getApi_code().equals("200")) {
                                // Sets the flag to "0", which is what makes the next click on the
                                // status icon follow again.
                                user.is_follow = "0";
                                EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                                EventBus.getDefault().post(searchKeyListData);

                                //取消关注减一
                                UserInfo userInfo = App.getApp().getUserInfo();
                                // Pre-decrements the count, so "6" becomes "5".
                                int favnumInt = userInfo.getFavNumInt();
                                userInfo.follow_num = String.valueOf(--favnumInt);
                                EventBus.getDefault().post(App.getApp().getUserInfo());

                            } else {
                                showToastShort(rs.getApi_msg(getResources().getString(R.string.User_tip_1)));
                            }
                        } catch (Exception e) {
                            showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                        }
                    }
                });
    }


    /**
     * Runs on the main thread, where mUsers is changed, and only edits the flags in mUsers; the
     * redraw is left to the main-thread subscriber reached by the post below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        // Every entry with a matching userid is updated, so duplicates stay consistent, and the
        // null placeholder is skipped.
        for (User user : mUsers) {
            // skip the empty-data placeholder
            if (user != null && user.userid.equals(event.userid)) {
                user.is_follow = event.isfollow;
            }
        }
        // Posted even when no user matched, which triggers a redraw and indicator reset anyway.
        EventBus.getDefault().post(searchKeyListData);
    }

}
