/*
 * Shows the users found by a search keyword in a pull-to-refresh list, fetched page by page from
 * the search endpoint, and lets the viewer follow or unfollow each user or open their profile.
 * Every fetch, follow change or key change ends by posting the shared searchKeyListData event.
 * onListDataChange receives it on the main thread, stops the pull animations, inserts an
 * empty-state placeholder when needed and redraws. mUsers is shared by the fetch callbacks, the
 * adapter and the follow-event handler. Per-user click listeners are cached by userid and dropped
 * whenever the list is replaced.
 */
package com.bratetix.onetwo.module.user.search;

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

public class UserListFragment extends BaseFragment {
    private PullLayout pullView;
    private MyRecyclerView rv_users;
    private UserListAdapter mUserAdapter;
    private ArrayList<User> mUsers;
    /**
     * Zero-based page index sent as "page". pageNum is the page size sent as "num", and it is also
     * the divisor used to find the next page and to decide whether a further page may exist.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    /**
     * Decides whether a successful response replaces the list (MODE_REFRESH) or is appended to it
     * (MODE_LOADMORE). It is read when the response arrives, not when the request is sent.
     */
    private int currentMode = 0;
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;

    private String searchKey;

    /**
     * Number of the latest search request. onSuccess applies only the result of that one, so only
     * the last of several overlapping searches fills the list.
     */
    private int searchCount = 0;

    private HashMap<String, UserItemClickListener> mUserInfoListeners;

    /**
     * One reused instance that only acts as a signal to redraw. onListDataChange never reads its
     * contents.
     */
    private SearchKeyListData searchKeyListData = new SearchKeyListData();

    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.fragment_userlist_search);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is needed for the two @Subscribe methods below and is undone in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        defaultSumary = getResources().getString(R.string.UserItem_txt_1);

        initList();

        // Covers a key stored by setSearchKey before the views existed. Without a key, no request
        // is made until the user pulls or a key arrives.
        if (!TextUtils.isEmpty(searchKey)) {
            getUserList();
        }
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
            public void onRefresh(PullLayout view) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout view) {
                // Asks for the page that follows the items already loaded. For example, 30 users
                // with pageNum 15 gives pageNo 2, the third page.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getUserList();
            }
        });
    }

    @Override
    public void onDestroy() {
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserListAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    /**
     * Before the views exist (rv_users null), this only stores the key for afterOnCreate. After
     * that, it empties the list, shows the empty state at once through onListDataChange(null), and
     * starts a fresh page-0 search.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
        if (rv_users != null) {
            mUsers.clear();
            clearItemListener();
            onListDataChange(null);
            pageNo = 0;
            currentMode = MODE_REFRESH;
            getUserList();
        }
    }

    private void getUserList() {
        // Each request takes the next number before it is sent. For example, with two searches in
        // flight, the first one's reply is dropped whenever it comes, and the second's is applied.
        final int search = ++searchCount;

        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("type", "person");
        param.addParam("condition", searchKey);
        param.addParam("page", String.valueOf(pageNo));
        param.addParam("num", String.valueOf(pageNum));

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/search?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                // A failure keeps whatever list is already shown and applies the same footer rule
                // as a success, so load-more stays available only after a full page.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // Still posted on failure, so onListDataChange stops the refresh or load-more
                // spinner.
                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onSuccess(String responseInfo) {
                if (search != searchCount) {//已有更新的请求，忽略本次结果
                    return;
                }

                try {
                    Gson gson = new Gson();
                    UserListResponse response = gson.fromJson(responseInfo, UserListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<User> data = response.data;

                        // A refresh replaces the list, and the cached listeners go with it because
                        // they hold the old User objects. Load-more appends. A response that fails
                        // to parse or has a non-"200" code leaves the list unchanged.
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                            clearItemListener();
                        }
                        if (data != null && data.size() != 0) {
                            mUsers.addAll(data);
                        }
                    }
                } catch (Exception e) {
                }
                // Load-more is enabled only when the list is a nonzero multiple of pageNum, which
                // signals that the last page came back full. For example, 30 users enables it and
                // 22 users disables it.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(searchKeyListData);
            }
        });
    }

    private String defaultSumary;

    /**
     * Chooses between normal user rows and one full-size empty-state view in the adapter. It is
     * only updated in onListDataChange.
     */
    private boolean haveListData = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(SearchKeyListData data) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        mUsers.remove(null);
        if (mUsers == null || mUsers.size() == 0) {
            haveListData = false;
            // The null entry makes the adapter report one item, which it draws as the empty-data
            // layout.
            mUsers.add(null);//空数据
        } else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the same listener for a userid on every rebind, creating it lazily on first use. The
     * listener keeps the User it was first created with until clearItemListener runs.
     */
    private UserItemClickListener addItemListener(String userId, User info) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserItemClickListener listener = mUserInfoListeners.get(userId);
        if (listener == null) {
            listener = new UserItemClickListener(info);
            mUserInfoListeners.put(userId, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private void followUser(User info) {
        // Following yourself is refused locally with a toast, and no request is sent.
        if (info.userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        String url = ApiUrls.mainHostResolved + "w11/follow/" + info.userid + "?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String responseInfo) {
                try {
                    Gson gson = new Gson();
                    ResponseResult response = gson.fromJson(responseInfo, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        // Updates the shared User in place. The FollowEvent also reaches
                        // onFollowChanged here, which updates any other entry with that userid,
                        // and searchKeyListData redraws the follow icon.
                        info.is_follow = "1";
                        FollowEvent followEvent = new FollowEvent(info.userid, info.is_follow);
                        EventBus.getDefault().post(followEvent);
                        EventBus.getDefault().post(searchKeyListData);

                        UserInfo userInfo = App.getApp().getUserInfo();
                        // Keeps the logged-in user's follow count in step without refetching. For
                        // example, "12" becomes "13", and the updated UserInfo is posted for other
                        // subscribers.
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
     * Mirrors followUser, with is_follow "0" and a follow count lowered by one. There is no
     * self-check because the button only reaches this when the user is already followed.
     */
    private void unfollowUser(User info) {
        String url = ApiUrls.mainHostResolved + "w11/unfollow/" + info.userid + "?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String responseInfo) {
                try {
                    Gson gson = new Gson();
                    ResponseResult response = gson.fromJson(responseInfo, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        info.is_follow = "0";
                        FollowEvent followEvent = new FollowEvent(info.userid, info.is_follow);
                        EventBus.getDefault().post(followEvent);
                        EventBus.getDefault().post(searchKeyListData);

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

    private class UserListAdapter extends BaseAdapter {

        public UserListAdapter(Context context, ArrayList<User> datas) {
            super(context, datas);
        }

        /**
         * Every row shares one view type, chosen by haveListData, so the placeholder and the user
         * rows never mix in one pass.
         */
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
                return LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_summary, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }

        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new UserViewHolder(view);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserViewHolder vh = (UserViewHolder) holder;
            bindViewHolder(vh, position);
        }

        /**
         * Null items are skipped, because the placeholder null is only expected while haveListData
         * is false.
         */
        protected void bindViewHolder(UserViewHolder holder, int position) {
            if (haveListData) {
                User info = (User) getItem(position);
                if (info != null) {
                    String avatar = ApiUrls.getAvatarUrl(info.userid, info.update_avatar_time);
                    holder.avatarView.setAvatarUrl(avatar);
                    holder.avatarView.setVipTime(info.vip_util);
                    holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_userlist_name_txt));
                    holder.infoView.setNick(info.nickname);
                    holder.infoView.setGender(info.gender);
                    holder.infoView.setLevel(info.rank_id);

                    if (TextUtils.isEmpty(info.summary)) {
                        holder.summaryView.setText(defaultSumary);
                    } else {
                        holder.summaryView.setText(info.summary);
                    }
                    if ("1".equals(info.is_follow)) {
                        holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
                    } else {
                        holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
                    }

                    // The same cached listener serves both the follow icon and the whole row.
                    // onClick tells them apart by view id.
                    holder.statusView.setOnClickListener(addItemListener(info.userid, info));
                    holder.itemView.setOnClickListener(addItemListener(info.userid, info));
                }
            } else {
                // Sizes the empty-state view to the RecyclerView so that it fills the visible
                // area.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }
    }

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
     * The row click opens the profile only if the row's root view has the id userRL. Clicks from
     * any other id do nothing.
     */
    private class UserItemClickListener implements View.OnClickListener {
        private User user;

        public UserItemClickListener(User u) {
            this.user = u;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_status:
                    if ("1".equals(user.is_follow)) {
                        unfollowUser(user);
                    } else {
                        followUser(user);
                    }
                    break;
                case R.id.userRL:
                    UserInfoActivity.startFrom(UserListFragment.this.getContext(), user.userid);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent followEvent) {
        for (User user : mUsers) {
            if (user != null && user.userid.equals(followEvent.userid)) {
                user.is_follow = followEvent.isfollow;
            }
        }
        EventBus.getDefault().post(searchKeyListData);
    }
}
