/*
 * Searches users by a keyword through a paged HTTP request and shows the results in a
 * pull-to-refresh list, where each row has a follow/unfollow toggle. setSearchKey or a pull
 * gesture sets pageNo and currentMode, then calls getUserList. Its async callback updates mUsers
 * and posts the shared searchKeyListData marker on EventBus. The main-thread handler
 * onListDataChange then ends the pull animations, inserts a null placeholder when the list is
 * empty and redraws the adapter. Follow changes arrive as FollowEvent, update matching rows and
 * repost the same marker, while click listeners are cached per user id and dropped whenever the
 * list is replaced.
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
    /**
     * Request modes: refresh replaces the list with the returned page, load-more appends to it.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;

    private PullLayout pullView;
    private MyRecyclerView rv_users;
    private UserListAdapter mUserAdapter;
    private ArrayList<User> mUsers;

    /**
     * Zero-based page index sent as "page"; refresh resets it to 0 and load-more derives it from
     * the current list size.
     */
    private int pageNo = 0;
    /**
     * Page size sent as "num"; it is also used to judge whether another page may exist.
     */
    private int pageNum = 15;

    /**
     * One listener per user id, created lazily, so rebinding a row reuses its listener instead of
     * allocating a new one.
     */
    private HashMap<String, UserClickListener> mUserInfoListeners;
    private String defaultSumary;

    /**
     * Read in onSuccess to decide whether the old rows are cleared before the new page is added.
     */
    private int currentMode = MODE_REFRESH;

    private String searchKey;
    /**
     * Number of the latest search request; onSuccess drops the response to any earlier one.
     */
    private int searchCount = 0;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_friendlist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is undone in onDestroy; until then the fragment receives its own
        // list-change marker and FollowEvent posts.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        defaultSumary = getResources().getString(R.string.UserItem_txt_1);
        initList();

        // setSearchKey only issues a request once rv_users exists, so a key set before the views
        // were found is searched here.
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
            public void onRefresh(PullLayout fPullLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout fPullLayout) {
                // With 30 users and pageNum 15 this asks for page 2, the page after those loaded.
                // The footer pull is only enabled when the size is an exact multiple of pageNum.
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
        rv_users.setLayoutManager(new LinearLayoutManager(this
                .getActivity()));
        rv_users.setAdapter(mUserAdapter);

    }

    public void setSearchKey(String s) {
        searchKey = s;
        // Before the views are found, only the key is stored; afterOnCreate issues the request
        // later.
        if (rv_users != null) {
            mUsers.clear();
            clearItemListener();
            // Called directly rather than through EventBus: with mUsers empty it adds the null
            // placeholder and shows the empty layout until the new results arrive.
            onListDataChange(null);
            pageNo = 0;
            currentMode = MODE_REFRESH;
            getUserList();
        }
    }

    private void getUserList() {
        // Each request takes the next number, so a response knows whether a newer one was sent.
        final int search = ++searchCount;
        HttpClient.ActionParam param = new HttpClient.ActionParam();

        param.addParam("condition", searchKey);
        param.addParam("page", String.valueOf(pageNo));
        param.addParam("num", String.valueOf(pageNum));

        //拼URL
        String url = ApiUrls.mainHostResolved + "w11/search-friend?";

        //请求URL
        HttpClient.getInstance().getAsync(url, param, new HttpCallback() {

            @Override
            public void onFailure(Throwable t) {
                // The footer pull is allowed only for a full, non-empty last page: 30 users allows
                // it, while 22 or 0 users do not.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onSuccess(String json) {
                // After two quick searches, the first request's response is dropped whenever it
                // arrives, and the second's is applied.
                if (search != searchCount) {
                    return;
                }
                try {
                    UserListResponse userListResponse = new Gson().fromJson(json, UserListResponse.class);
                    // A non-"200" code or a parse exception leaves mUsers unchanged, but the
                    // footer state and list refresh below still run.
                    if (userListResponse.getApi_code().equals("200")) {

                        ArrayList<User> list = userListResponse.data;
                        // A refresh also removes any null placeholder, and it clears the cached
                        // listeners because they hold the replaced User objects.
                        if(currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                            clearItemListener();
                        }
                        if (list!=null && list.size() != 0) {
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
     * A single shared instance acts purely as a "list changed" signal; its contents are never
     * read.
     */
    private SearchKeyListData searchKeyListData = new SearchKeyListData();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(SearchKeyListData data) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        // An empty list gets one null entry, so the adapter has exactly one row for the empty
        // layout. haveListData switches the view type for every row at once.
        mUsers.remove(null);
        if (mUsers == null || mUsers.size() == 0) {// 没有数据也显示占位布局
            haveListData = false;
            mUsers.add(null);
        } else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * The same listener is attached to both the status icon and the row; onClick tells them apart
     * by view id.
     */
    private UserClickListener addItemListener(String userid, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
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

    private class UserListAdapter extends BaseAdapter {

        public UserListAdapter(Context context, ArrayList<User> list) {
            super(context, list);
        }

        /**
         * The type comes from the fragment-wide flag, not the position, so all rows are either
         * user rows or the single empty row.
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
            return newViewHolder(parent, view, viewType);
        }

        protected UserViewHolder newViewHolder(ViewGroup parent, View view, int viewType) {
            return new UserViewHolder(view);
        }

        /**
         * Binds a user row, or sizes the empty placeholder row to fill the list.
         */
        protected void bindItem(UserViewHolder holder, int position) {
            if (haveListData) {
                User user = (User) getItem(position);
                // Guards against the null placeholder in case it is bound while the flag says data
                // is present.
                if (user == null) {
                    return;
                }
                // The avatar URL is built from the user id plus the avatar update time.
                String avatarurl = ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time);
                holder.avatarView.setAvatarUrl(avatarurl);
                holder.avatarView.setVipTime(user.vip_util);
                holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_userlist_name_txt));
                holder.infoView.setNick(user.nickname);
                holder.infoView.setGender(user.gender);
                holder.infoView.setLevel(user.rank_id);
                String sumary = user.summary;
                // Users without a summary show the default text loaded in afterOnCreate.
                if (TextUtils.isEmpty(sumary)) {
                    holder.summaryView.setText(defaultSumary);
                } else {
                    holder.summaryView.setText(sumary);
                }
                // Only "1" counts as followed; any other value, including null, shows the
                // unfollowed icon.
                if ("1".equals(user.is_follow)) {
                    holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
                } else {
                    holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
                }
                holder.statusView.setOnClickListener(addItemListener(user.userid, user));
                holder.itemView.setOnClickListener(addItemListener(user.userid, user));
            } else {
                // The single empty-data row is stretched to the RecyclerView's current size so the
                // placeholder fills the list area.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder userViewHolder, int position) {
            bindItem((UserViewHolder) userViewHolder, position);
        }
    }

    /**
     * Written by onListDataChange and read by the adapter while it creates and binds views.
     */
    private boolean haveListData = true;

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

    private class UserClickListener implements View.OnClickListener {
        private User user;

        public UserClickListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // A row root with id userRL opens the user's profile and the status icon toggles
            // following; clicks on any other id are ignored.
            int id = v.getId();
            switch (id) {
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

    private void followUser(User user) {
        // Following oneself is refused with a toast before any request is sent.
        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String json) {
                try {
                    ResponseResult result = new Gson().fromJson(json, ResponseResult.class);
                    if (result.getApi_code().equals("200")) {
                        // The change is written into the shared User object first. The FollowEvent
                        // then syncs other listeners, including onFollowChanged here, and the
                        // marker redraws the list.
                        user.is_follow = "1";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);
                        UserInfo info = App.getApp().getUserInfo();
                        // The cached follow count is bumped and reposted, for example "10" becomes
                        // "11".
                        info.follow_num = String.valueOf(info.getFavNumInt() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private void unfollowUser(User user) {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/unfollow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String json) {
                try {
                    ResponseResult result = new Gson().fromJson(json, ResponseResult.class);
                    if (result.getApi_code().equals("200")) {
                        // Mirrors followUser, setting "0" and decrementing the count. No
                        // self-check is made here.
                        user.is_follow = "0";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);
                        UserInfo info = App.getApp().getUserInfo();
                        // For example a cached count of "11" becomes "10".
                        info.follow_num = String.valueOf(info.getFavNumInt() - 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(result.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Delivered on the main thread for this fragment's own follow posts as well as other posts.
     * Rows are matched by user id, and the final marker post hands the redraw to the main-thread
     * handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        for (User user :
                mUsers) {
            // the empty-list placeholder is a null entry
            if (user != null && user.userid.equals(event.userid)) {
                user.is_follow = event.isfollow;
            }
        }
        EventBus.getDefault().post(searchKeyListData);
    }

}
