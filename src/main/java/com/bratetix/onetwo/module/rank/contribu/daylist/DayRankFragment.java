/*
 * Shows the day ranking for a user and lets rows open a profile or toggle following. Data loads on
 * first visibility and on pull-to-refresh. Network callbacks, follow changes and received
 * FollowEvents never touch the adapter directly. They post this fragment's own DayListData
 * instance, and onListDataChange, on the main thread, stops the spinners, inserts a null
 * placeholder row when the list is empty and notifies the adapter. mUsers is shared by the adapter
 * and the callbacks, and haveListData switches every row between ranking layout and a full-size
 * empty view.
 */
package com.bratetix.onetwo.module.rank.contribu.daylist;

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

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class DayRankFragment extends BaseFragment {

    /**
     * Compared by identity in onListDataChange, so a DayListData posted by another instance of
     * this fragment is ignored.
     */
    private DayListData searchKeyListData = new DayListData();

    /**
     * True while mUsers holds ranking items. False while it holds a single null placeholder. It
     * starts true.
     */
    private boolean haveListData = true;
    /**
     * Click listeners keyed by user id. The map is created lazily and emptied on every successful
     * load and on destroy.
     */
    private HashMap<String, UserActionListener> mUserInfoListeners;

    private ArrayList<RankItem> mUsers;
    private RankAdapter mUserAdapter;

    private MyRecyclerView rv_users;
    private PullLayout pullView;

    private String pointName;
    private String typesend;
    private String mUserId;

    /**
     * Used when the fragment is recreated without arguments. mUserId is then restored from saved
     * state in onCreate.
     */
    public DayRankFragment() {
        super();
    }

    /**
     * A constructor argument does not survive recreation, so onSaveInstanceState stores the id
     * under "rank_user_id".
     */
    public DayRankFragment(String userid) {
        super();
        mUserId = userid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("rank_user_id", mUserId);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_contribution_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroy. The saved id is restored before
        // super.onCreate runs.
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
        pullView.setDelayDist(150.0F);
        // Only pull-to-refresh is enabled, because onLoadMore does nothing and one request already
        // asks for up to 100 rows.
        pullView.setCanPullFoot(false);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // The first load waits until the page is first visible.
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
            public void onRefresh(PullLayout pullToRefreshLayout) {
                // A refresh reloads the whole list. Its completion arrives through the list event,
                // which calls finishRefresh.
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout pullToRefreshLayout) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onDestroy() {
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        // The list must exist before the request, because the callbacks write into mUsers.
        initList();
        showProgress();
        getUserList();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new RankAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    private void getUserList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // An empty or null id falls back to the logged-in user's id.
        if (TextUtils.isEmpty(mUserId)) {
            param.addParam("userid", App.getApp().getUserInfo().userid);
        } else {
            param.addParam("userid", mUserId);
        }
        param.addParam("type", "day");
        // Requests a single page, page 0, with up to 100 rows. No later page is ever requested.
        param.addParam("page", "0");
        param.addParam("num", "100");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/rankinglist/person?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable tr) {
                // On failure the list event is still posted so the spinners stop. The rows shown
                // stay as they were.
                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onSuccess(String tt) {
                try {
                    Gson gson = new Gson();
                    RankListResponse data = gson.fromJson(tt, RankListResponse.class);
                    // A code other than "200" leaves mUsers untouched.
                    if (data.getApi_code().equals("200")) {
                        ArrayList<RankItem> arrayList = data.data;
                        mUsers.clear();
                        // Cached listeners hold the old User objects, so they are dropped together
                        // with the old rows.
                        clearItemListener();
                        if (arrayList == null || arrayList.size() == 0) {
                        } else {
                            mUsers.addAll(arrayList);
                        }
                    }
                } catch (Exception e) {
                }
                // Posted whether parsing succeeded or threw, so the progress display always ends.
                EventBus.getDefault().post(searchKeyListData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(DayListData data) {
        // Identity check on the shared signal object.
        if (data != searchKeyListData) {
            return;
        }
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();

        // mUsers is still null before the first visible load. A follow event arriving earlier
        // stops here.
        if (mUsers == null) {
            return;
        }
        // An empty list shows a single placeholder row
        mUsers.remove(null);
        if (mUsers.size() == 0) {
            haveListData = false;
            mUsers.add(null);
        } else {
            haveListData = true;
        }

        mUserAdapter.notifyDataSetChanged();
    }

    private class RankAdapter extends BaseAdapter {

        public RankAdapter(Context from, ArrayList<RankItem> list) {
            super(from, list);
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends on the shared flag, not on the position, so all rows switch layout
            // together.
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
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View v, int viewType) {
            return new RankViewHolder(v);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            RankViewHolder holder = (RankViewHolder) viewHolder;
            if (haveListData) {
                // The null check skips the placeholder entry.
                RankItem item = (RankItem) getItem(position);
                if (item != null) {
                    showConsumer(holder, position, item);
                }
            } else {
                // Stretches the empty view to the recycler's current size, so it fills the list
                // area.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }
    }

    private void showCommon(RankViewHolder holder, int position, User user) {
        // Positions 0 to 2 get medal icons. Every other row hides the icon explicitly, so a
        // recycled holder does not keep an old medal.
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
        // Only "1" counts as followed. Any other value, including null, shows the not-followed
        // icon.
        if ("1".equals(user.is_follow)) {
            holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
        } else {
            holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
        }

        // Both views share one listener. The listener tells them apart by view id in its onClick.
        holder.statusView.setOnClickListener(addItemListener(user.userid, user));
        holder.itemView.setOnClickListener(addItemListener(user.userid, user));
    }

    private void showConsumer(RankViewHolder holder, int position, RankItem item) {
        showCommon(holder, position, item.consumer);
        holder.typeView.setText(typesend);
        holder.unitView.setText(pointName);
        holder.numView.setText(item.total);
    }


    /**
     * Returns the cached listener for the user id when there is one. For example, two rows with
     * the same id share one listener that holds the first User object seen, until
     * clearItemListener runs.
     */
    private UserActionListener addItemListener(String userid, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserActionListener listener = mUserInfoListeners.get(userid);
        if (listener == null) {
            listener = new UserActionListener(user);
            mUserInfoListeners.put(userid, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }


    /**
     * The same holder type serves both layouts. In the empty layout the lookups find nothing and
     * the fields stay null, but binding only uses them while haveListData is true.
     */
    private class RankViewHolder extends RecyclerView.ViewHolder {

        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView statusView;
        public AutofitTextView summaryView;

        public ImageView iconView;
        public TextView typeView;
        public TextView numView;
        public TextView unitView;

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
     * Holds the User captured when it was created. A click on a view whose id is neither userRL
     * nor iv_status does nothing.
     */
    private class UserActionListener implements View.OnClickListener {
        private User user;

        public UserActionListener(User user) {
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

    private void followUser(User user) {
        // Following yourself is refused with a toast, and no request is sent.
        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        // The target id goes into the path, and no query parameters are sent.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable tr) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String tt) {
                try {
                    Gson gson = new Gson();
                    ResponseResult data = gson.fromJson(tt, ResponseResult.class);
                    if (data.getApi_code().equals("200")) {
                        // Changes the shared User in place so the row redraws with the new icon.
                        // The FollowEvent informs other listeners, and the list event triggers
                        // that redraw.
                        user.is_follow = "1";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);

                        UserInfo userInfo = App.getApp().getUserInfo();
                        // Adjusts the cached follow count locally. For example, a follow_num of
                        // "7" becomes "8", and the updated UserInfo is posted.
                        userInfo.follow_num = String.valueOf(userInfo.getFavNumInt() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(data.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    // Also reached when the response parses but lacks an api code, because the
                    // equals call then throws.
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private void unfollowUser(User user) {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/unfollow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable tr) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String tt) {
                try {
                    Gson gson = new Gson();
                    ResponseResult data = gson.fromJson(tt, ResponseResult.class);
                    if (data.getApi_code().equals("200")) {
                        // Mirrors followUser with the flag set to "0".
                        user.is_follow = "0";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);

                        UserInfo userInfo = App.getApp().getUserInfo();
                        // Lowers the cached follow count by one. For example, "8" becomes "7".
                        userInfo.follow_num = String.valueOf(userInfo.getFavNumInt() - 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(data.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Runs on the main thread, like every change to the row list. It only changes follow flags
     * and leaves the redraw to the list event. It also receives the FollowEvent this fragment
     * posts itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        if (mUsers == null) {
            return;
        }
        for (RankItem item : mUsers) {
            // The null placeholder row is skipped.
            User user = item != null ? item.consumer : null;
            if (user != null && user.userid.equals(event.userid)) {
                user.is_follow = event.isfollow;
            }
        }
        // The redraw goes through the list event, which also rechecks the placeholder.
        EventBus.getDefault().post(searchKeyListData);
    }
}
