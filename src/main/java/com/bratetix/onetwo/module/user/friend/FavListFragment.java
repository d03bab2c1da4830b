/*
 * Shows the signed-in user's paged follow list from the "w11/follows" endpoint, with
 * pull-to-refresh, pull-to-load-more and a follow/unfollow toggle on each row. Every network
 * result is written into mUsers and then announced by posting the shared FavListData object on
 * EventBus. onListDataChange receives that event on the main thread, stops the pull animations and
 * redraws the adapter, so the HTTP callbacks never touch views directly. The fragment registers on
 * EventBus before any request, and initList builds the list before the first fetch. Follow changes
 * made anywhere are copied into mUsers through FollowEvent.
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

import lib.okhttp.simple.RequestParam;
import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavListFragment extends BaseFragment {
    /**
     * Values of currentMode: MODE_REFRESH makes the response replace the list, MODE_LOADMORE makes
     * it append.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private PullLayout pullView; //上下拉布局
    private MyRecyclerView rv_users; // 用户列表
    private ArrayList<FanFavItem> mUsers; // 内容数据列表
    private FavUserAdapter mUserAdapter; // 列表适配器
    /**
     * Row click listeners cached by user id, so rebinding a recycled row reuses one listener per
     * user instead of creating a new one; the map is emptied whenever the list is replaced.
     */
    private HashMap<String, UserClickListener> mUserInfoListeners; //列表视图中控件的监听器

    /**
     * Zero-based page index sent as "page"; reset to 0 on refresh and recomputed from the list
     * size on load-more.
     */
    private int pageNo = 0; // 翻页pageNo
    private int pageNum = 15; // 每页数量
    /**
     * Read inside the response callback to decide between clearing and appending, so it must be
     * set before getUserList is called.
     */
    private int currentMode = MODE_REFRESH;

    private String defaultSumary;

    /**
     * The same instance is posted after every load or follow change; only its type matters to
     * onListDataChange.
     */
    private FavListData searchKeyListData = new FavListData();//为了刷新该fragment而新建的对象
    /**
     * Read by the adapter to pick the row layout; false means mUsers holds a single null
     * placeholder for the empty view.
     */
    private boolean haveListData = true;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_friendlist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate so the subscriber is in place before lifecycle
        // code can start a request that posts FavListData.
        EventBus.getDefault().register(this); // 注册
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        defaultSumary = getResources().getString(R.string.UserItem_txt_1);
        pullView.setDelayDist(150.0f);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // The list and adapter are created only on first visibility, and the first fetch runs
        // after them because its callbacks read and write mUsers.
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
            public void onRefresh(PullLayout pullLayout) { // 下拉
                // Pull-down restarts from page 0; the response then clears mUsers before adding
                // the new page.
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) { // 上拉
                // The next page index comes from what is already loaded: with 30 items and 15 per
                // page, 30 / 15 = 2, the third page.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getUserList();
            }
        });
    }

    @Override
    public void onDestroy() {
        clearItemListener();
        EventBus.getDefault().unregister(this); // 不需要再注册
        super.onDestroy();
    }

    /**
     * 初始化用户列表
     */
    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new FavUserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    /**
     * 联网获取用户列表
     */
    private void getUserList() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("user_id", App.getApp().getUserInfo().userid);
        actionParam.addParam("page", String.valueOf(pageNo));
        actionParam.addParam("num", String.valueOf(pageNum));
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follows?", actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // The footer pull stays enabled only when the list is a non-empty exact multiple
                // of a page, e.g. 30 items allow another pull, 22 or 0 do not; posting the event
                // afterwards still ends the spinners on failure.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);//还有下一页
                } else {
                    pullView.setCanPullFoot(false);//没有下一页
                }
                EventBus.getDefault().post(searchKeyListData);//强制刷新该fragment
            }

            @Override
            public void onSuccess(String s) {
                try {
                    FanFavListResponse response = new Gson().fromJson(s, FanFavListResponse.class);
                    // Only an api code of "200" changes the list; any other code or a parse
                    // exception leaves mUsers as it was, yet the footer check and refresh event
                    // below still run.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<FanFavItem> resultData = response.data;
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                            // Cached listeners are dropped with the old rows so the new User
                            // objects with the same ids get fresh listeners instead of ones bound
                            // to the replaced objects.
                            clearItemListener();
                        }
                        if (resultData != null && resultData.size() != 0) {
                            mUsers.addAll(resultData);
                        }
                    }
                } catch (Exception e) {
                }
                // Same rule as onFailure: another page is assumed only when the list size is a
                // non-zero multiple of pageNum.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);//还有下一页
                } else {
                    pullView.setCanPullFoot(false);//没有下一页
                }
                EventBus.getDefault().post(searchKeyListData);//强制刷新该fragment
            }
        });

    }

    /**
     * Runs on the main thread for every posted FavListData, whether it comes from loading, follow
     * toggles or FollowEvent sync. When mUsers is empty it inserts one null entry so the adapter
     * renders a single full-size empty view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(FavListData listData) {
        pullView.finishRefresh(); // 停止下拉
        pullView.finishLoadMore(); // 停止上拉
        dismissProgress();

        if (mUsers == null) {
            return;
        }
        mUsers.remove(null);
        if (mUsers.size() == 0) {
            haveListData = false;
            mUsers.add(null); // 添加默认数据
        } else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();

    }

    /**
     * Returns the listener cached for key, creating and storing it on first use; a cached listener
     * keeps the User it was first built with, even when called again with another object. The map
     * itself is created lazily.
     */
    private UserClickListener addItemListener(String key, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserClickListener clickListener = mUserInfoListeners.get(key);
        if (clickListener == null) {
            clickListener = new UserClickListener(user);
            mUserInfoListeners.put(key, clickListener);
        }
        return clickListener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * One handler serves both the whole row (userRL) and the follow icon (iv_status), dispatching
     * by view id.
     */
    private class UserClickListener implements View.OnClickListener {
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
                    // Anything other than "1", including null, counts as not followed, so the tap
                    // follows.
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
        // The user's own id is rejected locally with a toast, and no request is sent.
        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            //不能对自己操作
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String s) {
                try {
                    ResponseResult response = new Gson().fromJson(s, ResponseResult.class);
                    // On success the row's User is updated in place, a FollowEvent informs other
                    // screens, the list is redrawn, and the global follow count in UserInfo is
                    // raised by one and posted again. Other codes show the message from
                    // getApi_msg, called with a localized string.
                    if (response.getApi_code().equals("200")) {
                        user.is_follow = "1";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));//通知互关操作并发出更新通知
                        EventBus.getDefault().post(searchKeyListData);//重新刷新该页列表
                        //并且更改全局“我关注列表”的数量
                        UserInfo userInfo = App.getApp().getUserInfo();
                        // follow_num is stored as a string, so it goes through getFavNumInt and
                        // back, e.g. "4" becomes "5".
                        userInfo.follow_num = String.valueOf(userInfo.getFavNumInt() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.User_tip_1)));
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
            public void onFailure(Throwable throwable) {
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String s) {
                try {
                    ResponseResult response = new Gson().fromJson(s, ResponseResult.class);
                    if (response.getApi_code().equals("200")) {
                        user.is_follow = "0";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));//通知互关操作
                        EventBus.getDefault().post(searchKeyListData);//重新刷新该页列表
                        UserInfo userInfo = App.getApp().getUserInfo();
                        // Mirror of the follow path: the count is lowered by one, e.g. "5" becomes
                        // "4".
                        userInfo.follow_num = String.valueOf(userInfo.getFavNumInt() - 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }

            }
        });
    }

    /**
     * 同步其他页面的关注状态并刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        // Runs on the main thread and updates is_follow in every row whose user id
        // matches, including for events this fragment posted itself, then posts FavListData so the
        // redraw happens on the main thread.
        for (FanFavItem item : mUsers) {
            if (item == null) {
                continue; // 空数据占位项
            }
            User user = item.getUser();
            if (user.userid.equals(event.userid)) {
                user.is_follow = event.isfollow;
            }
        }
        EventBus.getDefault().post(searchKeyListData);
    }

    private class FavUserAdapter extends BaseAdapter {
        public FavUserAdapter(Context context, ArrayList<FanFavItem> list) {
            super(context, list);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type follows haveListData for every position: 1 selects the empty layout, 0
            // the user row.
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
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View v, int viewType) {
            return createHolder(parent, v, viewType);
        }

        protected FavItemHolder createHolder(ViewGroup parent, View v, int viewType) {
            // One holder class covers both layouts; findViewById returns null for row views absent
            // from the empty layout, and bindItem does not touch them in that case.
            return new FavItemHolder(v);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FavItemHolder) holder, position);
        }

        protected void bindItem(FavItemHolder holder, int position) {
            if (haveListData) {
                // Null entries are skipped even in the data layout.
                FanFavItem item = (FanFavItem) getItem(position);
                if (item != null) {
                    User user = item.getUser();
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
                    if ("1".equals(user.is_follow)) {
                        holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
                    } else {
                        holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
                    }
                    // The icon and the whole row share the same cached listener for this user id.
                    holder.statusView.setOnClickListener(addItemListener(user.userid, user));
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

    /**
     * Holds the child views of item_userlist_summary, looked up once per created row.
     */
    private class FavItemHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView; // 头像布局
        public InfoView infoView; // 用户信息视图
        public ImageView statusView; // 互相关注状态
        public AutofitTextView summaryView; // 用户简介

        public FavItemHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            infoView = (InfoView) itemView.findViewById(R.id.infoView);
            statusView = (ImageView) itemView.findViewById(R.id.iv_status);
            summaryView = (AutofitTextView) itemView.findViewById(R.id.tv_sumary);
        }
    }
}
