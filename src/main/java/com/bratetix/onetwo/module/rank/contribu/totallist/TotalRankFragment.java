/*
 * Shows a ranking list of users, fetched from the server, with a follow toggle and a profile link
 * on each row. On first visibility initData builds the adapter over mUsers and requests up to 100
 * entries for one user id, either the one passed in or the logged-in user's. Success and failure
 * both post this fragment's own TotalListData instance on EventBus; onListDataChange then ends the
 * pull refresh, hides progress and adds a null placeholder when the list is empty, so the adapter
 * shows an empty layout. Follow changes arrive as FollowEvent, which updates matching users and
 * posts the same instance to redraw.
 */
package com.bratetix.onetwo.module.rank.contribu.totallist;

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

/**
 * The one-argument constructor keeps the id only in a field, so the id survives recreation through
 * the no-argument constructor by being saved in onSaveInstanceState and read back in onCreate.
 */
@SuppressLint("ValidFragment")
public class TotalRankFragment extends BaseFragment {

    /**
     * One listener per user id, reused across rebinds; created lazily in addItemListener and
     * cleared whenever the list is reloaded or the fragment is destroyed.
     */
    private HashMap<String, UserItemClickListener> mUserInfoListeners;
    /**
     * The same list instance is handed to the adapter and then changed in place, never replaced;
     * it may hold a single null placeholder when there is no data.
     */
    private ArrayList<RankItem> mUsers;
    private PullLayout pullView;
    private MyRecyclerView rv_users;
    private RankAdapter mUserAdapter;
    /**
     * When empty or null, getUserList sends the logged-in user's id instead.
     */
    private String mUserId;

    public TotalRankFragment() {
    }

    public TotalRankFragment(String id) {
        this.mUserId = id;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putString("rank_user_id", mUserId);
    }

    /**
     * Works as an identity token: onListDataChange compares by reference, so a TotalListData
     * posted by another instance of this fragment does not redraw this one.
     */
    private TotalListData searchKeyListData = new TotalListData();
    private String typesend;
    private String pointName;
    /**
     * Drives the adapter's view type and layout for every position; it starts true and is set
     * false only while the list holds the empty placeholder.
     */
    private boolean haveListData = true;


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_contribution_list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroy; without the pairing, events
        // would keep reaching a destroyed fragment.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getString("rank_user_id");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Both labels are shown on every row by showConsumer.
        pointName = App.getApp().getAppConfig().point_name;
        typesend = getResources().getString(R.string.Contribu_txt_4);
        // Relies on onFindView having assigned pullView before this runs.
        pullView.setDelayDist(150.0F);
        // Only pull-down refresh is used; the list is a single page, and onLoadMore does nothing.
        pullView.setCanPullFoot(false);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // Data is loaded only when the fragment first becomes visible, not when it is created.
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
            public void onRefresh(PullLayout pullLayout) {
                // A pull-down reloads the whole list with the same single request.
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
        // Listeners are cleared before unregistering, so no cached listener keeps User objects
        // after destruction.
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The adapter must exist before the response arrives, because onListDataChange returns early
     * while mUsers or mUserAdapter is null.
     */
    private void initData() {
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

    /**
     * Builds one request for page 0 with up to 100 entries; no later pages are requested.
     */
    private void getUserList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        if (TextUtils.isEmpty(mUserId)) {
            param.addParam("userid", App.getApp().getUserInfo().userid);
        } else {
            param.addParam("userid", mUserId);
        }
        param.addParam("type", "total");
        param.addParam("page", "0");
        param.addParam("num", "100");

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/rankinglist/person?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // A failure still posts the token so the spinner and refresh indicator stop; the
                // list keeps its previous contents.
                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onSuccess(String str) {
                try {
                    RankListResponse rankListResponse = new Gson().fromJson(str, RankListResponse.class);
                    // The list is replaced only when the code is "200"; any other code, or a parse
                    // exception, which is swallowed, leaves the old entries in place.
                    if (rankListResponse.getApi_code().equals("200")) {
                        ArrayList<RankItem> rankInfos = rankListResponse.data;
                        mUsers.clear();
                        // Cached listeners hold the old User objects, so they are dropped together
                        // with the old list; otherwise addItemListener would return a listener
                        // still bound to a stale User with the same id.
                        clearItemListener();
                        if (rankInfos != null && rankInfos.size() != 0) {
                            mUsers.addAll(rankInfos);
                        }
                    }
                } catch (Exception e) {
                }
                // Posted whatever the outcome, so the refresh state is always ended.
                EventBus.getDefault().post(searchKeyListData);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(TotalListData event) {
        // Reference check against this fragment's own token.
        if (event != searchKeyListData) {
            return;
        }
        // The event can arrive before initData has built the list and adapter.
        if (mUsers == null || mUserAdapter == null) {
            return;
        }
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // Removes a placeholder left from an earlier empty state. For example, after a failed
        // reload the list is still [null]; removing it gives [], so the placeholder is added back
        // once rather than stacking.
        mUsers.remove(null);
        if(mUsers==null||mUsers.size()==0) {
            // 空数据时放一个占位项，展示空布局
            haveListData = false;
            // The placeholder gives the adapter one item, so it has one position to show the empty
            // layout.
            mUsers.add(null);
        }else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the row fields shared by every entry; the rank icon depends only on the adapter
     * position.
     */
    private void showCommon(RankViewHolder holder, int position, User user) {
        // 前三名显示名次图标
        if (position == 0) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageBitmap(BitmapCache.getBitmap(R.drawable.list_one));
        } else if (position == 1) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageBitmap(BitmapCache.getBitmap(R.drawable.list_two));
        } else if (position == 2) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageBitmap(BitmapCache.getBitmap(R.drawable.list_three));
        }else
            holder.iconView.setVisibility(View.GONE);
        // 头像
        holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
        holder.avatarView.setVipTime(user.vip_util);
        holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_userlist_name_txt));
        // 昵称
        holder.infoView.setNick(user.nickname);
        // 性别
        holder.infoView.setGender(user.gender);
        // 等级
        holder.infoView.setLevel(user.rank_id);
        // 关注状态
        if ("1".equals(user.is_follow)) {
            holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_on));
        } else {
            holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.follow_no));
        }
        // The same cached listener serves the follow icon and the whole row; its onClick chooses
        // the action from the clicked view's id, not from which setter attached it.
        holder.statusView.setOnClickListener(addItemListener(user.userid, user));
        holder.itemView.setOnClickListener(addItemListener(user.userid, user));
    }


    /**
     * Binds one row from the entry's consumer plus the shared type and unit labels and the entry's
     * total.
     */
    private void showConsumer(RankViewHolder holder, int position, RankItem rankInfo) {
        // 通用展示
        showCommon(holder, position, rankInfo.consumer);
        // 类型
        holder.typeView.setText(typesend);
        // 金币类型
        holder.unitView.setText(pointName);
        // 金币数
        holder.numView.setText(rankInfo.total);
    }


    private class RankViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView statusView;
        public AutofitTextView summaryView;
        public ImageView iconView;
        public TextView typeView;
        public TextView numView;
        public TextView unitView;

        public RankViewHolder(View rootView) {
            super(rootView);
            avatarView = (AvatarView) rootView.findViewById(R.id.avatarView);
            infoView = (InfoView) rootView.findViewById(R.id.infoView);
            statusView = (ImageView) rootView.findViewById(R.id.iv_status);
            summaryView = (AutofitTextView) rootView.findViewById(R.id.tv_sumary);
            iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
            typeView = (TextView) rootView.findViewById(R.id.tv_type);
            numView = (TextView) rootView.findViewById(R.id.tv_num);
            unitView = (TextView) rootView.findViewById(R.id.tv_unit);
        }


    }

    /**
     * Holds the User it was created with, and acts only on clicks from views with id iv_status or
     * userRL.
     */
    private class UserItemClickListener implements View.OnClickListener {

        private User user;

        public UserItemClickListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_status) {
                // Follow state is the string "1" for followed; any other value is treated as not
                // followed.
                if ("1".equals(user.is_follow)) {
                    unfollowUser(user);
                } else {
                    followUser(user);
                }
            } else if (id == R.id.userRL) {
                UserInfoActivity.startFrom(getContext(), user.userid);
            }
        }
    }

    private void followUser(User user) {
        // Following oneself is refused with a toast and no request.
        if (user.userid.equals(App.getApp().getUserInfo().userid)) {
            showToastShort(getResources().getString(R.string.User_txt_1));
            return;
        }
        // The target id goes in the URL path, so no request parameters are sent.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/follow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String str) {
                try {
                    ResponseResult respBase = new Gson().fromJson(str, ResponseResult.class);
                    if (respBase.getApi_code().equals("200")) {
                        // Changes the shared User object that the adapter shows; the FollowEvent
                        // also reaches this fragment's onFollowChanged, which posts the token
                        // again.
                        user.is_follow = "1";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);
                        UserInfo userInfo = App.getApp().getUserInfo();
                        // The stored follow count is a string, so it is parsed, adjusted by one
                        // and written back, then the changed UserInfo is posted to its
                        // subscribers.
                        userInfo.follow_num = String.valueOf(userInfo.getFavNumInt() + 1);  // follow_num+1
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        // Shows the server's message, falling back to a local string.
                        showToastShort(respBase.getApi_msg(getResources().getString(R.string.User_tip_1)));

                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Same flow as followUser with the state set to "0" and the count lowered by one, but without
     * the self check.
     */
    private void unfollowUser(User user) {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/unfollow/" + user.userid + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String str) {
                try {
                    ResponseResult respBase = new Gson().fromJson(str, ResponseResult.class);
                    if (respBase.getApi_code().equals("200")) {
                        user.is_follow = "0";
                        EventBus.getDefault().post(new FollowEvent(user.userid, user.is_follow));
                        EventBus.getDefault().post(searchKeyListData);
                        UserInfo userInfo = App.getApp().getUserInfo();
                        userInfo.follow_num = String.valueOf(userInfo.getFavNumInt() - 1);  // follow_num-1
                        EventBus.getDefault().post(App.getApp().getUserInfo());
                    } else {
                        showToastShort(respBase.getApi_msg(getResources().getString(R.string.User_tip_1)));

                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Returns the cached listener for the id, or creates and caches one. A listener already cached
     * for the id keeps its first User even if a different object is passed, until
     * clearItemListener runs.
     */
    private UserItemClickListener addItemListener(String partnerid, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserItemClickListener listener = mUserInfoListeners.get(partnerid);
        if (listener == null) {
            listener = new UserItemClickListener(user);
            mUserInfoListeners.put(partnerid, listener);
        }
        return listener;
    }


    /**
     * The map may still be null if no row has been bound yet.
     */
    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }


    /**
     * Delivered on the main thread. It only changes fields on the models, and the posted
     * TotalListData redraws on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowChanged(FollowEvent event) {
        if (mUsers == null) {
            return;
        }
        // Every entry with a matching id is updated, not just the first.
        for (RankItem rankInfo : mUsers) {
            // Skips the empty-list placeholder, which has no consumer.
            User user = rankInfo == null ? null : rankInfo.consumer;
            if (user != null) {
                if (user.userid.equals(event.userid)) {
                    user.is_follow = event.isfollow;
                }
            }
        }
        EventBus.getDefault().post(searchKeyListData);
    }

    /**
     * The view type comes from the fragment-wide haveListData flag rather than from the item,
     * which works because an empty list holds only the placeholder.
     */
    private class RankAdapter extends BaseAdapter {
        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRankViewHolder((RankViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return newViewHolder(parent, convertView, viewType);
        }

        public RankAdapter(Context mContext, ArrayList<RankItem> deList) {
            super(mContext, deList);
        }

        @Override
        public int getItemViewType(int position) {
            if (haveListData) return 0;
            else return 1;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // The layout is chosen from the same flag as getItemViewType, so viewType and layout
            // always agree.
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_rank, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        protected RankViewHolder newViewHolder(ViewGroup parent, View convertView, int viewType) {
            // One holder class serves both layouts; in the empty layout its lookups find no views,
            // and only itemView is used when binding.
            return new RankViewHolder(convertView);
        }

        protected void bindRankViewHolder(RankViewHolder holder, final int position) {
            if (haveListData) {
                final RankItem rankInfo = (RankItem) getItem(position);
                // Guards against the placeholder being bound while the flag still says data is
                // present.
                if (rankInfo == null) {
                    return;
                }

                    showConsumer(holder, position, rankInfo);

            } else {
                // 空布局铺满列表
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }

        }

    }
}
