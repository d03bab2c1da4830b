/*
 * Shows the user's blacklist as a paged, pull-to-refresh list and lets each entry be removed or
 * opened. List loads and removals both change mUsers from HTTP callbacks and then post the one
 * shared userListData event. onListDataChange handles that event on the main thread: it ends the
 * pull animations, adds an empty-data placeholder when needed and refreshes the adapter. Refresh
 * reloads from page 0 and replaces the list, while load-more appends the next page. Click
 * listeners are cached per user id and cleared whenever the list is reset.
 */
package com.bratetix.onetwo.module.setting.blacklist;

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
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.blacklist.BlackListItem;
import com.bratetix.onetwo.pojo.blacklist.BlackListResponse;
import com.bratetix.onetwo.pojo.login.User;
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

public class BlackLiskActivity extends BaseActivity {

    private ImageView iv_back;
    private PullLayout pullView;
    private MyRecyclerView rv_users;

    private ArrayList<BlackListItem> mUsers;
    /**
     * Zero-based page index, sent as page. pageNum is the page size, sent as num, and it also
     * decides whether more pages may exist.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    /**
     * Decides whether a successful load replaces mUsers or appends to it. It starts as
     * MODE_REFRESH, so the first load replaces.
     */
    private int currentMode = MODE_REFRESH;

    private String defaultSumary;
    private UserListData userListData;
    private UserAdapter mUserAdapter;
    /**
     * False while mUsers holds only the null placeholder. The adapter then inflates the empty-data
     * layout for its rows.
     */
    private boolean haveListData = true;
    /**
     * Holds one listener per user id, so rebinding a row reuses that user's listener instead of
     * creating a new one.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners;

    public static void startFrom(Context context) {
        Intent intent = new Intent(context, BlackLiskActivity.class);
        context.startActivity(intent);
    }

    public BlackLiskActivity() {
        userListData = new UserListData();
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_blacklist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        defaultSumary = getResources().getString(R.string.UserItem_txt_1);
        // The list and adapter must exist before getUserList, whose callbacks write to mUsers and
        // redraw the adapter.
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
            public void onRefresh(PullLayout pullableView) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout pullableView) {
                // The next page is derived from how many items are loaded. With 30 items and
                // pageNum 15, pageNo becomes 2, the third page.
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
        // Cached listeners are cleared and the activity unsubscribes, so later posts of
        // userListData no longer reach it.
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(this, mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(this));
        rv_users.setAdapter(mUserAdapter);
    }

    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;

    private void getUserList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("page", String.valueOf(pageNo));
        param.addParam("num", String.valueOf(pageNum));

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved+"w11/blacklist/list?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                // On failure the list is kept. Footer pull stays on only when the size is a
                // nonzero multiple of pageNum, meaning the last page came back full.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                // Still posted so the pull indicators and the progress dialog are dismissed.
                EventBus.getDefault().post(userListData);
            }

            @Override
            public void onSuccess(String bodyString) {
                try {
                    Gson gson = new Gson();
                    BlackListResponse usersResponse = gson.fromJson(bodyString, BlackListResponse.class);
                    // Codes other than "200" leave mUsers unchanged, and so does any parse
                    // exception, which is swallowed.
                    if (usersResponse.getApi_code().equals("200")) {
                        ArrayList<BlackListItem> users = usersResponse.data;
                        // A refresh or the first load replaces the list. Its cached listeners are
                        // cleared too, because they hold the old items.
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                            clearItemListener();
                        }
                        if (users != null && users.size() != 0) {
                            mUsers.addAll(users);
                        }
                    }
                } catch (Exception e) {
                }
                // Same rule as on failure: 15 or 30 items keep load-more on, while 20 or 0 turn it
                // off, because a short last page leaves nothing more to fetch.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(userListData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(UserListData userListData) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // After an empty load, or after removing the last entry, the list is empty and
        // haveListData turns false.
        mUsers.remove(null);
        if (mUsers == null || mUsers.size() == 0) {
            haveListData = false;
            // placeholder item so the empty-data layout is shown
            mUsers.add(null);
        } else {
            haveListData = true;
        }
        // A full refresh is needed because both the item count and the view type may have changed.
        mUserAdapter.notifyDataSetChanged();
    }

    private class UserAdapter extends BaseAdapter {

        public UserAdapter(Context context, ArrayList<BlackListItem> arrayList) {
            super(context, arrayList);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row gets the same type, chosen by haveListData rather than by the item at
            // position, so the whole list switches between normal rows and the empty-data view.
            if (haveListData) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_userlist_blacklist, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            // The same holder type is built for both layouts. bindUserHolder touches only itemView
            // when there is no list data.
            return newHolder(parent, itemView, viewType);
        }

        protected UserViewHolder newHolder(ViewGroup parent, View itemView, int viewType) {
            return new UserViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindUserHolder((UserViewHolder) holder, position);
        }

        protected void bindUserHolder(UserViewHolder holder, int position) {
            if(haveListData) {
                // getItem returns the element of mUsers at that position, and null entries are
                // skipped.
                BlackListItem blackItem = (BlackListItem) getItem(position);
                if (blackItem != null) {
                    User user = blackItem.target;
                    // The avatar URL is built from the user id and the avatar update time.
                    holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid,user.update_avatar_time));
                    holder.avatarView.setVipTime(user.vip_util);
                    holder.infoView.setNickStyle(140, BlackLiskActivity.this.getResources().getColor(R.color.item_userlist_name_txt));
                    holder.infoView.setNick(user.nickname);
                    holder.infoView.setGender(user.gender);
                    holder.infoView.setLevel(user.rank_id);
                    if (TextUtils.isEmpty(user.summary)) {
                        holder.summaryView.setText(defaultSumary);
                    } else {
                        holder.summaryView.setText(user.summary);
                    }
                    holder.statusView.setImageBitmap(BitmapCache.getBitmap(R.drawable.black_delete));
                    // The remove icon and the whole row get the same cached listener, which tells
                    // them apart by view id.
                    holder.statusView.setOnClickListener(addItemListener(user.userid, blackItem));
                    holder.itemView.setOnClickListener(addItemListener(user.userid, blackItem));
                }
            }else{
                // The placeholder row is stretched to the RecyclerView's current size, so the
                // empty-data layout fills the list area.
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

    private ItemClickListener addItemListener(String userid, BlackListItem blackItem) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        // An existing listener for this user id is returned as is and keeps the item it was
        // created with. Clearing the map on refresh is what lets new items replace old ones.
        ItemClickListener l = mUserInfoListeners.get(userid);
        if (l == null) {
            l = new ItemClickListener(blackItem);
            mUserInfoListeners.put(userid, l);
        }
        return l;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class ItemClickListener implements View.OnClickListener {

        private BlackListItem item;
        private User user;

        public ItemClickListener(BlackListItem blackItem) {
            this.item = blackItem;
            this.user = blackItem.target;
        }

        @Override
        public void onClick(View v) {
            // The row opens the profile only when the clicked view has the id userRL.
            switch (v.getId()) {
                case R.id.iv_status:
                    removeBlack(item);
                    break;
                case R.id.userRL:
                    UserInfoActivity.startFrom(BlackLiskActivity.this, user.userid);

                    break;
            }
        }
    }

    private void removeBlack(BlackListItem blackItem) {
        // The target's user id goes in the path, and no query parameters are sent.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved+"w11/blacklist/delete/"+blackItem.target.userid+"?", (RequestParam)null, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String bodyString) {
                try {
                    Gson gson = new Gson();
                    ResponseResult responseResult = gson.fromJson(bodyString, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        // On success the item is removed locally rather than reloaded. The post
                        // then redraws the list and shows the empty view if it was the last entry.
                        // The server's pages shift by one, so load-more is switched off until a
                        // refresh, as after deleting a post.
                        mUsers.remove(blackItem);
                        pullView.setCanPullFoot(false);
                        EventBus.getDefault().post(userListData);
                    } else {
                        // Shows the server's message, with BlackList_txt_1 given to getApi_msg as
                        // the fallback.
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.BlackList_txt_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }
}
