/*
 * Shows a ranking of receivers for three periods (day, week and all) in a pull-to-refresh list,
 * with a follow toggle on each row. When the fragment is first visible it builds the list and
 * selects the day tab. Each tab click or pull-down runs getUserList, which replaces mUsers from an
 * HTTP response and then posts the shared searchKeyListData marker. Every redraw goes through that
 * marker: onListDataChange, on the main thread, ends the refresh and progress, sets haveListData
 * and notifies the adapter, whose layout and binding both switch on that flag. Follow and unfollow
 * requests update the row's User, post a FollowEvent that this fragment also receives, and post
 * the marker again.
 */
package com.bratetix.onetwo.module.rank.receive;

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
import com.bratetix.onetwo.api.HttpClient.ActionParam;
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

public class ReceiveRankFragment extends BaseFragment {

    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_total;
    private PullLayout pullView;
    private MyRecyclerView rv_users;

    /**
     * Filled in place with clear and addAll, and the same instance is passed to the adapter in
     * initList. After an empty result it holds a single null entry.
     */
    private ArrayList<RankItem> mUsers;
    private UserListAdapter mUserAdapter;
    /**
     * Per-userid cache of row click listeners, each bound to the User object it was made for. It
     * is emptied whenever a new list arrives, so rows never act on a User from an older response.
     */
    private HashMap<String, UserClickListener> mUserInfoListeners;
    /**
     * Tab text colours: the selected tab gets txtColorOn and the other two get txtColorNo.
     */
    private int txtColorOn;
    private int txtColorNo;


    private String pointName;
    private String typereceive;

    /**
     * Tab codes kept in currentTag; getUserList maps DAY to the type value day, WEEK to week, and
     * anything else to all.
     */
    private final int DAY = 0;
    private final int WEEK = 1;
    private final int TOTAL = 2;

    private int currentTag = DAY;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_receiverank);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so both subscribers receive events for
        // the whole fragment lifetime, including the marker this fragment posts to itself.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // pointName and typereceive are read once here and written into every row by showReceiver
        // as the unit and type labels.
        pointName = App.getApp().getAppConfig().point_name;

        typereceive = getResources().getString(R.string.Rank_txt_8);

        pullView.setDelayDist(150.0F);
        txtColorOn = getResources().getColor(R.color.rank_top2_txt_on);
        txtColorNo = getResources().getColor(R.color.rank_top2_txt_no);
        // Only pull-down refresh is enabled. Each request asks for page 0 with num 100, so there
        // is no footer paging.
        pullView.setCanPullFoot(false);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // Loading waits until the fragment is first visible. initData must create the list and
        // adapter before selectDayList fetches.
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

        // A pull-down refetches the current tab without showProgress; onListDataChange later calls
        // finishRefresh.
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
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
        int i = v.getId();
        if (i == R.id.tv_day) {
            selectDayList();
        } else if (i == R.id.tv_week) {
            selectWeekList();
        } else if (i == R.id.tv_total) {
            selectTotalList();
        }
    }


    @Override
    public void onDestroy() {
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Each select method highlights its tab, stores the tab code, scrolls back to the top and
     * shows progress before fetching. The progress is dismissed in onListDataChange, and every
     * outcome of getUserList posts the marker that triggers it.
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
        initList();
        selectDayList();
    }


    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserListAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }


    /**
     * Fetches the ranking for currentTag. For example, with currentTag WEEK the query carries
     * type=week, page=0 and num=100. The marker is posted on network failure, success, non-200
     * code and parse error alike; only a 200 response changes mUsers.
     */
    private void getUserList() {
        ActionParam param = new ActionParam();
        if (currentTag == DAY) {
            param.addParam("type", "day");
        } else if (currentTag == WEEK) {
            param.addParam("type", "week");
        } else {
            param.addParam("type", "all");
        }
        param.addParam("page", "0");
        param.addParam("num", "100");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/rankinglist/plateformreceive?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                // The current rows stay as they were, but the marker is still needed to close the
                // progress indicator and the pull refresh.
                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    RankListResponse rs = new Gson().fromJson(s, RankListResponse.class);
                    if (rs.getApi_code().equals("200")) {
                        ArrayList<RankItem> list = rs.data;
                        // A 200 response replaces all rows, even when data is null or empty. It
                        // also drops the cached listeners tied to the old User objects.
                        mUsers.clear();
                        clearItemListener();
                        if (!(list == null || list.size() == 0)) {
                            mUsers.addAll(list);
                        }

                    }
                } catch (Exception e) {
                    // isAdded guards getResources, which needs the fragment to be attached when a
                    // late response arrives.
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                EventBus.getDefault().post(searchKeyListData);
            }

        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onListDataChange(ReceiveListData data) {
        // Called for every posted marker, after fetches and follow changes alike, so these calls
        // run each time.
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        if (mUsers == null) {
            haveListData = false;
        } else {
            // remove(null) drops the placeholder left by an earlier empty result before emptiness
            // is checked again. For example, a fetch with zero rows turns [] into [null] with
            // haveListData false. A later follow update re-posts the marker, [null] becomes [] and
            // then [null] again, so the flag stays false.
            mUsers.remove(null);
            if (mUsers.size() == 0) {
                mUsers.add(null);
                haveListData = false;
            } else {
                haveListData = true;
            }
        }
        // The adapter reads haveListData for the view type, so every row rebinds with the matching
        // layout.
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the parts shared by all rows for one User. Positions 0, 1 and 2 get the list_one,
     * list_two and list_three badges. The GONE branch matters because a recycled holder may still
     * show a badge from a top row.
     */
    private void showCommon(ItemViewHolder holder, int position, User user) {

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

        // is_follow is compared with the string "1"; any other value, including null, shows the
        // not-followed icon.
        if ("1".equals(user.is_follow)) {
            holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
        } else {
            holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
        }
        // The row and the follow icon share one cached listener per userid, and UserClickListener
        // tells them apart by view id.
        holder.statusView.setOnClickListener(addItemListener(user.userid, user));
        holder.itemView.setOnClickListener(addItemListener(user.userid, user));
    }

    /**
     * Fills a row from a RankItem: the user shown is item.receiver, and the number is item.total
     * with the configured point name as its unit.
     */
    private void showReceiver(ItemViewHolder holder, int position, RankItem item) {
        showCommon(holder, position, item.receiver);
        holder.typeView.setText(typereceive);
        holder.unitView.setText(pointName);

        holder.numView.setText(item.total);

    }


    /**
     * Built for both layouts. Any id missing from the inflated layout leaves its field null, and
     * the empty-data branch of bindItem uses only itemView.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView statusView;

        public AutofitTextView summaryView;
        public ImageView iconView;
        public TextView typeView;
        public TextView unitView;
        public TextView numView;

        public ItemViewHolder(View itemView) {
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
     * Holds the User it was created for, so the follow state is read from that object. This is why
     * clearItemListener must run when rows are replaced, or stale objects would be used.
     */
    private class UserClickListener implements View.OnClickListener {

        private User user;

        public UserClickListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Dispatches on the clicked view's id. The follow icon toggles based on is_follow at
            // click time, a view with id userRL opens the profile, and any other id does nothing.
            if (i == R.id.iv_status) {
                //关注状态改变
                if ("1".equals(user.is_follow)) {
                    //已关注，改为未关注
                    unfollowUser(user);
                } else {
                    followUser(user);
                }
            } else if (i == R.id.userRL) {
                UserInfoActivity.startFrom(getContext(), user.userid);
            }
        }
    }

    private class UserListAdapter extends BaseAdapter {

        public UserListAdapter(Context context, ArrayList<RankItem> mlist) {
            super(context, mlist);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return newViewHolder(parent, view, viewType);
        }

        /**
         * The view type (0 or 1) follows haveListData, so switching between data and empty state
         * makes the RecyclerView create holders for the other layout instead of reusing old ones.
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
            View view;
            if (haveListData) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_rank, parent, false);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
            return view;
        }

        protected ItemViewHolder newViewHolder(ViewGroup parent, View view, int viewType) {
            return new ItemViewHolder(view);
        }

        protected void bindItem(ItemViewHolder holder, int position) {
            if (haveListData) {
                // A null entry is left unbound rather than dereferenced.
                RankItem getter = (RankItem) getItem(position);
                if (getter != null) {
                    showReceiver(holder, position, getter);
                }
            } else {
                // Stretches the empty-data view to the RecyclerView's current size so it fills the
                // list area.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }

        }
    }

    /**
     * Returns the cached listener for userID, or creates one for user. If a listener already
     * exists, the passed user is ignored, which is why the cache is cleared before new User
     * objects are shown. For example, binding the same row twice reuses one listener, but after
     * clearItemListener the next bind creates a fresh one.
     */
    private UserClickListener addItemListener(String userID, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserClickListener userListener = mUserInfoListeners.get(userID);
        if (userListener == null) {
            userListener = new UserClickListener(user);
            mUserInfoListeners.put(userID, userListener);
        }

        return userListener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }


    /**
     * Following oneself is refused locally with a toast, before any request is made.
     */
    private void followUser(final User user) {

        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }

        // A GET with no parameters; the target user id is carried in the path.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String s) {
                try {
                    ResponseResult rs = new Gson().fromJson(s, ResponseResult.class);
                    // On 200 the row's User is updated at once, then a FollowEvent (which
                    // onFollowChanged here also receives) and the marker are posted. The own
                    // follow count becomes getFavNumInt plus one and the updated UserInfo is
                    // posted; for example, 5 gives follow_num "6".
                    if (rs.getApi_code().equals("200")) {
                        user.is_follow = "1";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);

                        UserInfo ui = App.getApp().getUserInfo();
                        ui.follow_num = String.valueOf(ui.getFavNumInt() + 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        // A non-200 response shows the message from getApi_msg, given User_tip_1,
                        // and changes nothing.
                        showToastShort(rs.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });

    }

    /**
     * Mirrors followUser without the self check. On 200, is_follow becomes "0" and follow_num
     * becomes getFavNumInt minus one; for example, 6 gives "5".
     */
    private void unfollowUser(final User user) {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/unfollow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String s) {
                try {
                    ResponseResult rs = new Gson().fromJson(s, ResponseResult.class);
                    if (rs.getApi_code().equals("200")) {
                        user.is_follow = "0";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);

                        UserInfo ui = App.getApp().getUserInfo();
                        ui.follow_num = String.valueOf(ui.getFavNumInt() - 1);
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(rs.getApi_msg(getResources().getString(R.string.User_tip_1)));
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }


    /**
     * Runs on the main thread with the other list changes; it only edits data and leaves the
     * redraw to the posted marker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        for (RankItem item : mUsers) {
            // an empty list holds a single null placeholder
            if (item == null) {
                continue;
            }
            // Only each item's receiver is matched, since that is the user shown in the row.
            User user = item.receiver;
            if (user != null) {
                if (user.userid.equals(event.userid)) {
                    user.is_follow = event.isfollow;
                }
            }
        }

        EventBus.getDefault().post(searchKeyListData);
    }


    /**
     * A single shared marker instance; onListDataChange never reads it.
     */
    private ReceiveListData searchKeyListData = new ReceiveListData();
    /**
     * Starts true so the first layout inflated is the data row. onListDataChange resets it after
     * each marker.
     */
    private boolean haveListData = true;

}
