/*
 * Shows the current user's fans as a paged RecyclerView with pull-to-refresh, load-more and a
 * follow toggle on each row. The first time the fragment becomes visible it builds the adapter and
 * loads page 0 from w11/fans. A refresh resets to page 0 and replaces the list; load-more works
 * out the next page from the list size and appends to it. Every network outcome ends by handing
 * searchKeyListData, a FanListData, to EventBus. Its type matches the onListDataChange subscriber,
 * which stops the pull indicators, adds a null placeholder when the list is empty and redraws. Row
 * listeners are cached per userid, and FollowEvent updates matching rows.
 */
package com.bratetix.onetwo.module.user.friend;

import android.content.Context;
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
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.user.FollowEvent;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.user.FanFavItem;
import com.bratetix.onetwo.pojo.user.FanFavListResponse;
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

public class FanListFragment extends BaseFragment {

    /**
     * currentMode decides whether a successful response replaces the list or appends to it.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private PullLayout pullView;
    private MyRecyclerView rv_users;
    /**
     * The adapter holds this same list by reference. It may contain a single null placeholder when
     * there is nothing to show.
     */
    private ArrayList<FanFavItem> mUsers;
    private FanAdapter mUserAdapter;
    /**
     * Caches click listeners per userid so a rebound row reuses one instance; the cache is cleared
     * on refresh and in onDestroy.
     */
    private HashMap<String, FollowClickListener> mUserInfoListeners;

    /**
     * Zero-based page index sent as the page parameter.
     */
    private int pageNo = 0;
    /**
     * Page size sent as num. It is also the divisor for the load-more page and for the footer
     * rule.
     */
    private int pageNum = 15;
    private int currentMode = MODE_REFRESH;

    /**
     * One shared instance that carries no data; only its type is used to reach onListDataChange.
     */
    private FanListData searchKeyListData = new FanListData();
    private String defaultSumary;

    /**
     * Chooses the row layout for the whole adapter. It is false only when the list holds nothing
     * but the null placeholder.
     */
    private boolean haveListData = true;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_friendlist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        defaultSumary = getResources().getString(R.string.UserItem_txt_1);

        pullView.setDelayDist(150);
    }

    /**
     * Loading waits until the fragment is first visible, so mUsers and mUserAdapter are null
     * before then. initList must run before getUserList because the callbacks read mUsers.
     */
    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        initList();
        showProgress();
        getUserList();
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
            public void onRefresh(PullLayout v) {
                // Refresh always restarts from the first page; the old rows are dropped only once
                // a 200 response arrives.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout v) {
                // Works out the next page from the rows already held. For example, with 30 rows
                // and pageNum 15 it asks for page 2. This relies on every earlier page being full,
                // which the footer rule is meant to keep true before load-more is offered.
                pageNo = (mUsers.size() / pageNum);
                currentMode = MODE_LOADMORE;
                getUserList();
            }
        });

    }

    @Override
    public void onDestroy() {
        // Clears the cached listeners, which still reference User objects, before the fragment
        // goes away.
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new FanAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    private void getUserList() {
        HttpClient.ActionParam ap = new HttpClient.ActionParam();
        // Requests the fans of the logged-in user, using their userid as target_id.
        ap.addParam("target_id", App.getApp().getUserInfo().userid);
        ap.addParam("page", String.valueOf(pageNo));
        ap.addParam("num", String.valueOf(pageNum));
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/fans?", ap, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                // Same footer rule as on success: foot pulls stay on only while the size is a
                // non-zero multiple of pageNum. For example, 30 rows allows them, while 22 or 0
                // rows does not. The list itself is left unchanged on failure.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // Still signals on failure so that the progress and pull indicators get stopped.
                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onSuccess(String responseInfo) {
                try {
                    FanFavListResponse response = new Gson().fromJson(responseInfo, FanFavListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<FanFavItem> list = response.data;
                        // Only a refresh replaces the content. Clearing the listeners as well
                        // stops cached listeners from pointing at the old User objects.
                        if (currentMode != MODE_LOADMORE) {//刷新
                            mUsers.clear();
                            clearItemListener();
                        }
                        // A null or empty page adds nothing. A non-200 code or a parse error skips
                        // every list change, but the footer rule and the signal below still run.
                        if (list != null && list.size() != 0) {
                            mUsers.addAll(list);
                        }
                    }
                } catch (Exception e) {
                }
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(searchKeyListData);
            }
        });

    }

    /**
     * Runs on the main thread and closes both pull states and the progress dialog, whichever
     * request finished. haveListData must be set before notifyDataSetChanged because the adapter
     * reads it for every row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(FanListData data) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        if (mUsers == null) {
            return;
        }
        mUsers.remove(null);
        if (mUsers.size() == 0) {
            haveListData = false;
            mUsers.add(null);//占位以显示空view
        } else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();
    }

    private class FanAdapter extends BaseAdapter<FanFavItem, FanViewHolder> {

        public FanAdapter(Context context, ArrayList<FanFavItem> list) {
            super(context, list);
        }

        /**
         * Every row shares one type taken from the fragment-level flag, so switching between the
         * data layout and the empty layout happens only through a full notifyDataSetChanged.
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
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_summary, parent, false);
            }
            return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
        }

        @Override
        protected FanViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new FanViewHolder(view);
        }

        /**
         * For data rows, the avatar URL is built from userid and update_avatar_time, and the
         * follow icon depends on whether is_follow equals "1". The same cached listener is set on
         * the icon and on the whole row, and FollowClickListener tells them apart by view id, so
         * the item root needs the userRL id to open the profile.
         */
        @Override
        protected void afterBindViewHolder(FanViewHolder holder, int position) {
            if (haveListData) {
                FanFavItem item = getItem(position);
                if (item != null) {
                    User u = item.getUser();
                    holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(u.userid, u.update_avatar_time));
                    holder.avatarView.setVipTime(u.vip_util);
                    holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_userlist_name_txt));
                    holder.infoView.setNick(u.nickname);
                    holder.infoView.setGender(u.gender);
                    holder.infoView.setLevel(u.rank_id);

                    // An empty or null summary falls back to UserItem_txt_1, which is loaded in
                    // afterOnCreate.
                    if (TextUtils.isEmpty(u.summary)) {
                        holder.summaryView.setText(defaultSumary);
                    } else {
                        holder.summaryView.setText(u.summary);
                    }

                    if ("1".equals(u.is_follow)) {
                        holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
                    } else {
                        holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
                    }
                    holder.statusView.setOnClickListener(addItemListener(u.userid, u));

                    holder.itemView.setOnClickListener(addItemListener(u.userid, u));
                }
            } else {
                // The placeholder row is stretched to the RecyclerView's current size so the empty
                // layout fills the list area.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }
    }

    /**
     * Creates the map lazily. For a userid already present it returns the existing listener, which
     * keeps the first User object captured for that id until clearItemListener runs.
     */
    private FollowClickListener addItemListener(String userid, User u) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        FollowClickListener listener = mUserInfoListeners.get(userid);
        if (listener == null) {
            listener = new FollowClickListener(u);
            mUserInfoListeners.put(userid, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class FollowClickListener implements View.OnClickListener {
        /**
         * This is the same User object as the list row, so changes made in followUser or
         * unfollowUser show on the next bind.
         */
        private User user;

        public FollowClickListener(User u) {
            this.user = u;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_status:
                    if ("1".equals(user.is_follow)) {//已关注 取消关注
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
     * Following yourself is refused before any request. On code 200, is_follow is set to "1" on
     * the shared User, a FollowEvent is sent for other lists, a redraw is signalled and the user's
     * follow_num is raised by one.
     */
    private void followUser(User u) {
        if (u.userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        // The cast picks the getAsync overload that takes a RequestParam, and null means no extra
        // parameters are sent.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + u.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String responseInfo) {
                try {
                    ResponseResult rsp = new Gson().fromJson(responseInfo, ResponseResult.class);
                    if (rsp.getApi_code().equals("200")) {
                        u.is_follow = "1";
                        EventBus.getDefault().post(new FollowEvent(u.userid, u.is_follow));
                        EventBus.getDefault().post(searchKeyListData);
                        UserInfo userInfo = App.getApp().getUserInfo();
                        // The count is rebuilt from getFavNumInt, so a stored "4" becomes "5". The
                        // updated UserInfo is then handed to EventBus.
                        userInfo.follow_num = String.valueOf(userInfo.getFavNumInt() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(rsp.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private void unfollowUser(User u) {
        // Mirrors followUser but sets is_follow to "0", and on code 200 follow_num goes down by
        // one, so "5" becomes "4".
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/unfollow/" + u.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String responseInfo) {
                try {
                    ResponseResult rsp = new Gson().fromJson(responseInfo, ResponseResult.class);
                    if (rsp.getApi_code().equals("200")) {
                        u.is_follow = "0";
                        EventBus.getDefault().post(searchKeyListData);
                        EventBus.getDefault().post(new FollowEvent(u.userid, u.is_follow));
                        UserInfo userInfo = App.getApp().getUserInfo();
                        userInfo.follow_num = String.valueOf(userInfo.getFavNumInt() - 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(rsp.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Built for both layouts. In the empty layout these ids may be absent and the fields stay
     * null, which is harmless because they are only read when haveListData is true.
     */
    private class FanViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView statusView;
        public AutofitTextView summaryView;

        public FanViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            statusView = (ImageView) itemView.findViewById(R.id.iv_status);
            summaryView = (AutofitTextView) itemView.findViewById(R.id.tv_sumary);
        }
    }


    /**
     * Runs on the main thread. It also receives events this fragment sent itself, and in that
     * case the User already holds the value. Every row with a matching userid is updated, and the
     * redraw signal then goes through onListDataChange on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        if (mUsers == null) {
            return;
        }
        for (FanFavItem item : mUsers) {
            // the empty-list placeholder is a null item
            if (item == null) {
                continue;
            }
            User u = item.getUser();
            if (u.userid.equals(event.userid)) {
                u.is_follow = event.isfollow;
            }
        }
        EventBus.getDefault().post(searchKeyListData);
    }
}
