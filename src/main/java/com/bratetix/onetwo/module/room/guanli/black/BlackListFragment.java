/*
 * Shows the banned and kicked users of one room and lets a tap on a row's status label lift that
 * ban or kick. afterOnCreate builds the adapter over mUsers, then getUserList fetches both lists,
 * rebuilds mUsers in the HTTP callback and posts an empty BlackListData event. onListDataChange,
 * on the main thread, stops the refresh and progress indicators, sets haveListData and redraws the
 * list. When there are no users, the adapter shows one empty-data placeholder instead of rows. Row
 * click listeners are cached per user id and dropped on every successful reload and in onDestroy.
 * Lifting a ban is handed to the host through BlackListListener, while lifting a kick is a server
 * request made here.
 */
package com.bratetix.onetwo.module.room.guanli.black;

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
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.blacklist.BlackListResponse;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.InfoView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.io.Serializable;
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

public class BlackListFragment extends BaseFragment {
    /**
     * Type codes stored in UserItem.type. After a load, every BAN row comes before every KICK row.
     */
    public static final int BAN = 0;
    public static final int KICK = 1;
    /**
     * Read from the bundle key "roomnumber" and put into both the list URL and the unkick URL.
     */
    private String mRoomNumber;

    private ImageView iv_back;

    private MyRecyclerView rv_users;
    /**
     * One reused, empty instance posted as an event. It carries no data and only signals that a
     * request finished, so the subscriber reads mUsers itself.
     */
    private BlackListData userListData = new BlackListData();

    private UserAdapter mUserAdapter;
    /**
     * Shared by the adapter, the list callback and removeBlack. When the list is empty it holds a
     * single null entry that stands for the placeholder.
     */
    private ArrayList<UserItem> mUsers;
    /**
     * Keyed by user id, so rebinding a row reuses the same listener. If one id appears in both
     * lists, both rows get the listener created first.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners;
    private String defaultSumary;
    private PullLayout pullView;
    /**
     * True means mUsers holds real rows. False means it holds the single null placeholder. Only
     * onListDataChange sets it.
     */
    private boolean haveListData = true;

    public BlackListFragment() {
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {

        setContentView(R.layout.fragment_ban_kick_list);
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        mRoomNumber = bundle.getString("roomnumber");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so events posted after the fragment is
        // destroyed are not delivered to it.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The whole list arrives in one request, so only pull-to-refresh is enabled.
        pullView.setCanPullFoot(false);
        defaultSumary = getResources().getString(R.string.UserItem_txt_1);
        // Must run before getUserList, because the callback writes into mUsers and the subscriber
        // calls the adapter.
        initList();
        showProgress();
        getUserList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rv_users = (MyRecyclerView) findViewById(R.id.rv_users);
        pullView = (PullLayout) findViewById(R.id.pullView);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);

        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                // A refresh repeats the full request. On a 200 response the list and listener
                // cache are rebuilt.
                getUserList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.iv_back) {
            // The host decides what back does. With no listener set, the click does nothing.
            if (listener != null) {
                listener.onBack();
            }
        }
    }

    @Override
    public void onDestroy() {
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
     * 获取解禁列表
     */
    private void getUserList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // Always asks for page 0 with up to 1000 entries. Entries beyond that are never fetched.
        param.addParam("page", "0");
        param.addParam("num", "1000");
        String url = ApiUrls.mainHostResolved + "w11/live/" + mRoomNumber + "/ban/kick/list?";

        HttpClient.getInstance().getAsync(url, param, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                // The event is still posted on failure so the spinner and refresh indicator stop.
                // mUsers keeps whatever it held before.
                EventBus.getDefault().post(userListData);
            }

            @Override
            public void onSuccess(final String result) {
                // The list changes on the main thread, where the adapter reads it.
                rv_users.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BlackListResponse response = new Gson().fromJson(result, BlackListResponse.class);
                            // Only api code "200" replaces the list. Any other code, or an exception while
                            // parsing, leaves the earlier rows in place.
                            if (response.getApi_code().equals("200")) {
                                ArrayList<User> bans = response.bans;
                                ArrayList<User> kicks = response.kicks;
                                // The list and the listener cache are cleared together so no cached
                                // listener keeps pointing at an old UserItem.
                                mUsers.clear();
                                clearItemListener();
                                // For example, 2 bans and 1 kick give mUsers = [BAN, BAN, KICK], and the
                                // status labels read ban, ban, kick.
                                if (bans != null && bans.size() != 0) {
                                    for (User u : bans) {
                                        UserItem item = new UserItem();
                                        item.user = u;
                                        item.type = BAN;
                                        mUsers.add(item);
                                    }
                                }
                                if (kicks != null && kicks.size() != 0) {
                                    for (User u : kicks) {
                                        UserItem item = new UserItem();
                                        item.user = u;
                                        item.type = KICK;
                                        mUsers.add(item);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                        // Posted whether parsing worked or not, so the refresh always completes on screen.
                        EventBus.getDefault().post(userListData);
                    }
                });
            }
        });
    }


    /**
     * ThreadMode.MAIN delivers this on the main thread, whichever thread the HTTP callback posted
     * from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(BlackListData data) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // An empty list gets one null item, so the adapter has exactly one position on which to
        // draw the placeholder.
        mUsers.remove(null);
        if (mUsers == null || mUsers.size() == 0) {
            haveListData = false;
            mUsers.add(null);
        } else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();
    }


    private class UserAdapter extends BaseAdapter {
        public UserAdapter(Context context, ArrayList<UserItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets the same view type, decided by the flag and not by the item.
            if (haveListData) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // The layout is chosen from the flag rather than viewType; the two always agree
            // because getItemViewType reads the same flag.
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_ban_kick_list, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return createHolder(parent, itemView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((UserHolder) holder, position);
        }

        protected UserHolder createHolder(ViewGroup parent, View view, int viewType) {
            return new UserHolder(view);
        }

        protected void bindHolder(UserHolder holder, int position) {
            if (haveListData) {
                // The null check skips the placeholder entry if it is ever bound while the flag is
                // true.
                UserItem userItem = (UserItem) getItem(position);
                if (userItem != null) {
                    User user = userItem.user;
                    holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
                    holder.avatarView.setVipTime(user.vip_util);
                    holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_userlist_name_txt));
                    holder.infoView.setNick(user.nickname);
                    holder.infoView.setGender(user.gender);
                    holder.infoView.setLevel(user.rank_id);

                    // An empty or null summary falls back to the default text read in
                    // afterOnCreate.
                    if (TextUtils.isEmpty(user.summary)) {
                        holder.summaryView.setText(defaultSumary);
                    } else {
                        holder.summaryView.setText(user.summary);
                    }
                    // Any type other than BAN gets the kick label.
                    if (userItem.type == BAN) {
                        holder.statusView.setText(getResources().getString(R.string.GuanLi_txt_6));
                    } else {
                        holder.statusView.setText(getResources().getString(R.string.GuanLi_txt_12));
                    }
                    // Looked up in the cache by user id and type, so rebinding does not create a
                    // new listener, and a user both banned and kicked has one for each row.
                    holder.statusView.setOnClickListener(addItemListener(user.userid + "_" + userItem.type, userItem));
                }

            } else {
                // Makes the placeholder item match the RecyclerView's current size, so the empty
                // layout fills the list area.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }

        }
    }

    private class UserHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public InfoView infoView;
        public TextView statusView;
        public AutofitTextView summaryView;

        public UserHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatarView);
            infoView = itemView.findViewById(R.id.infoView);
            statusView = itemView.findViewById(R.id.tv_status);
            summaryView = itemView.findViewById(R.id.tv_sumary);
        }
    }


    /**
     * Pairs a user with BAN or KICK. Removal goes through mUsers.remove, which compares with
     * equals; this class does not override it, so only this exact instance is removed.
     */
    private class UserItem implements Serializable {
        public User user;
        public int type;//解禁还是解踢

    }


    /**
     * Creates the map on first use. An existing entry is returned unchanged, so the item stored
     * first for a key stays bound until clearItemListener runs.
     */
    private ItemClickListener addItemListener(String key, UserItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener listener = mUserInfoListeners.get(key);
        if (listener == null) {
            listener = new ItemClickListener(item);
            mUserInfoListeners.put(key, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * Keeps the exact UserItem from the list so removeBlack can remove that same object.
     */
    private class ItemClickListener implements View.OnClickListener {
        private User user;
        private UserItem item;

        public ItemClickListener(UserItem item) {
            this.item = item;
            this.user = item.user;
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Only a click on the status label acts. Other views that share this listener are
            // ignored.
            if (i == R.id.tv_status) {
                removeBlack(item);
            }
        }
    }

    /**
     * 解禁或解踢操作
     */
    private void removeBlack(UserItem item) {
        // A ban is lifted by the host through onUserRemoved, with no request here. The row is
        // removed at once, but only when a listener is set.
        if (item.type == BAN) {
            if (listener != null) {
                listener.onUserRemoved(item.user.userid);
                mUsers.remove(item);
                mUserAdapter.notifyDataSetChanged();
            }

        } else if (item.type == KICK) {
            // A kick is lifted by a request with no parameters. The row stays until the server
            // answers with code "200".
            HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/live/unkickout/" + mRoomNumber + "/" + item.user.userid + "?", (RequestParam) null, new HttpCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        ResponseResult res = new Gson().fromJson(result, ResponseResult.class);
                        if (res.getApi_code().equals("200")) {
                            mUsers.remove(item);
                            // This removal runs in the HTTP callback and uses the adapter's
                            // handler variant. The ban branch runs from a click and calls
                            // notifyDataSetChanged directly.
                            mUserAdapter.notifyDataSetChangedHandler();
                        } else {
                            // Shows the server's message, with the local BlackList_txt_1 string
                            // passed in as the fallback.
                            showToastShort(res.getApi_msg(getResources().getString(R.string.BlackList_txt_1)));
                        }
                    } catch (Exception e) {
                        if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    }
                }
            });
        }
    }

    /**
     * Without a listener, the back button and ban removal do nothing. Kick removal does not depend
     * on it.
     */
    public void setListener(BlackListListener listener) {
        this.listener = listener;
    }

    private BlackListListener listener;

    public interface BlackListListener {
        void onUserRemoved(String userid);

        void onBack();

    }
}
