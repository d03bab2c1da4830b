/*
 * Shows a paged list of users fetched from the w11/my/shows endpoint for the current user; tapping
 * a row opens that user's info screen. Pull-down refresh and pull-up load-more set pageNo and
 * currentMode and then call getUserList. Its callback merges the response into mUsers and posts
 * searchKeyListData on the EventBus. onListDataChange then runs on the main thread, stops the pull
 * indicators and redraws the adapter, which shows user rows or a single full-size empty view.
 * Click listeners are cached per user id in mUserInfoListeners and dropped whenever the list is
 * replaced or the fragment is destroyed.
 */
package com.bratetix.onetwo.module.personal.shouyi.record.xingtan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.HttpClient.ActionParam;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.record.TuiGuangUser;
import com.bratetix.onetwo.pojo.record.TuiGuangUserListResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XingTanUserListFragment extends BaseFragment {


    private PullLayout pullView;
    private MyRecyclerView rv_users;
    /**
     * Zero-based page index sent as "page". pageNum is both the "num" page size and the divisor
     * for the next page and the footer check.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    /**
     * Decides whether a successful response replaces mUsers (refresh) or is appended to it (load
     * more).
     */
    private int currentMode = MODE_REFRESH;
    /**
     * Carries no data; this one shared instance is posted only as a signal that a request
     * finished.
     */
    private XingTanUserListData searchKeyListData = new XingTanUserListData();
    /**
     * Starts true but is reset after every response. When false, the adapter shows one empty-data
     * row.
     */
    private boolean haveListData = true;


    /**
     * One listener per user id, created lazily by addItemListener.
     */
    private HashMap<String, UserClickListener> mUserInfoListeners;
    /**
     * Backing list shared with mUserAdapter. It holds a single null placeholder when there are no
     * users.
     */
    private ArrayList<TuiGuangUser> mUsers;
    private UserAdapter mUserAdapter;


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_friendlist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the fragment receives the list events
        // posted by its own requests.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist(150);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // initList must create mUsers and the adapter before getUserList's callbacks use them.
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
            // A pull-down refresh restarts at page 0 and replaces the list.
            @Override
            public void onRefresh(PullLayout pullLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                pageNo = mUsers.size() / pageNum;
                // The page is derived from the rows held: with 45 users and pageNum 15, pageNo
                // becomes 3, the fourth zero-based page.
                currentMode = MODE_LOADMORE;
                getUserList();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Drops the cached listeners, and the user objects they hold, before unregistering.
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    /**
     * Requests one page of users for the current user id. The result is applied asynchronously and
     * reaches the views through the EventBus signal.
     */
    private void getUserList() {
        ActionParam params = new ActionParam();
        params.addParam("page", String.valueOf(pageNo));
        params.addParam("num", String.valueOf(pageNum));
        params.addParam("userid", App.getApp().getUserInfo().userid);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/my/shows?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                // On failure the list keeps its rows and only the footer state is recomputed: 15
                // rows allow pulling for more, 14 or 0 rows do not.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // Posted even on failure so the progress and pull indicators are stopped.
                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    Gson gson = new Gson();
                    TuiGuangUserListResponse response = gson.fromJson(s, TuiGuangUserListResponse.class);
                    // Any code other than "200" leaves mUsers untouched, even in refresh mode.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<TuiGuangUser> users = response.data;
                        // A refresh clears both the rows and the cached listeners, so the new
                        // users get fresh listeners holding the new user objects.
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                            clearItemListener();
                        }
                        if (users != null && users.size() != 0) {
                            mUsers.addAll(users);
                        }
                    }
                } catch (Exception ex) {

                }
                // Parse errors are swallowed above, so this footer check and the signal below
                // still run for every response.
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
     * Runs on the main thread whatever thread the HTTP callback used, so all view updates happen
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(XingTanUserListData data) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // An empty result becomes a single null entry, giving the adapter exactly one row for the
        // empty-data layout.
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
     * Every position gets the same view type, taken from haveListData, so the list is either all
     * user rows or the one empty view.
     */
    private class UserAdapter extends BaseAdapter {

        public UserAdapter(Context context, ArrayList<TuiGuangUser> dataList) {
            super(context, dataList);
        }

        @Override
        public int getItemViewType(int position) {
            return haveListData ? 0 : 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_tuiguang_user, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return createUserHolder(parent, view, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindUser((UserViewHolder) holder, position);
        }

        protected UserViewHolder createUserHolder(ViewGroup parent, View view, int viewType) {
            return new UserViewHolder(view);
        }

        protected void bindUser(UserViewHolder holder, final int position) {
            if (haveListData) {
                TuiGuangUser user = (TuiGuangUser) getItem(position);
                if (user != null) {
                    holder.nickText.setText(user.nickname);
                    holder.longText.setText(user.kaibo_time);
                    holder.numText.setText(user.qixia_shows);
                    holder.timeText.setText(user.regtime);
                    holder.userNumberText.setText(user.usernumber);
                    // The listener comes from the per-id cache, so rebinding a recycled row reuses
                    // it. A user id that appears twice shares the listener made for its first
                    // occurrence.
                    holder.itemView.setOnClickListener(addItemListener(user.userid, user));
                }
            } else {
                // The empty view is stretched to the RecyclerView's current size so it fills the
                // list area.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }

        }

    }

    private class UserViewHolder extends RecyclerView.ViewHolder {

        public TextView numText;
        public TextView nickText;
        public TextView longText;
        public TextView userNumberText;
        public TextView timeText;

        public UserViewHolder(View itemView) {
            super(itemView);
            numText = (TextView) itemView.findViewById(R.id.tv_num);
            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
            longText = (TextView) itemView.findViewById(R.id.tv_long);
            userNumberText = (TextView) itemView.findViewById(R.id.tv_usernumber);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Opens UserInfoActivity for the user it was created with; only that user's id is used.
     */
    private class UserClickListener implements View.OnClickListener {

        private TuiGuangUser user;

        public UserClickListener(TuiGuangUser user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            UserInfoActivity.startFrom(getContext(), user.userid);
        }
    }

    /**
     * Creates the map on first use, then returns the cached listener for userid, or makes and
     * stores a new one. HashMap also accepts a null userid as a key.
     */
    private UserClickListener addItemListener(String userid, TuiGuangUser user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserClickListener ucl = mUserInfoListeners.get(userid);
        if (ucl == null) {
            ucl = new UserClickListener(user);
            mUserInfoListeners.put(userid, ucl);
        }
        return ucl;
    }

    /**
     * Does nothing if no listener was ever cached.
     */
    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }
}
