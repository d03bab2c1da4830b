/*
 * Lists gifts the current user has received, fifteen per page, in a pull-to-refresh RecyclerView.
 * When the fragment is first visible it builds the list and requests page zero. Pulling down
 * resets to page zero, and pulling up derives the next page from the list size. Both network
 * callbacks decide whether the footer may be pulled, then pass the shared ReceiveListData marker
 * to EventBus.getDefault().d. onListDataChange, the main-thread @Subscribe method for that type, stops the
 * pull animations, hides progress and redraws. mUsers, haveListData and the per-user listener
 * cache are shared between the callbacks and the adapter.
 */
package com.bratetix.onetwo.module.personal.record.receive;

import android.annotation.SuppressLint;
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
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.record.ReceiveDetail;
import com.bratetix.onetwo.pojo.record.ReceiveGiftRecordResponse;
import com.bratetix.onetwo.pojo.record.ReceiveRecordItem;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收礼物
 */
@SuppressLint("ValidFragment")
public class ReceiveListFragment extends BaseFragment {

    private static final int MODE_REFRESH = 0;//刷新列表
    private static final int MODE_LOADMORE = 1;//加载更多
    private PullLayout pullView;
    private MyRecyclerView rv_users;
    /**
     * Backing list shared with the adapter. When a load leaves it empty it holds a single null,
     * which the adapter shows as the empty-data row.
     */
    private ArrayList<ReceiveRecordItem> mUsers;
    /**
     * Click listeners keyed by user id, so rows for the same user share one listener; the map is
     * emptied whenever the list is replaced.
     */
    private HashMap<String, UserClickListener> mUserInfoListeners;
    private UserAdapter mUserAdapter;

    /**
     * Read by the success callback to choose between replacing mUsers and appending to it.
     */
    private int currentMode = MODE_REFRESH;
    /**
     * Zero-based page index sent as the page parameter. pageNum is both the request size and the
     * divisor used for paging and footer checks.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    private ReceiveListData searchKeyListData;//得到接口数据:Data 需返回事件总线做相应处理:onListDataChange方法中

    public ReceiveListFragment() {
        searchKeyListData = new ReceiveListData();
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_receiverecord);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        pullView.setDelayDist(150.0F);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // mUsers and the adapter are only created by initData, so the pull callbacks and
        // onListDataChange depend on this having run first.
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
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getUserList();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // With only whole pages loaded, the quotient is the next zero-based page: 30 items
                // / 15 gives page 2. Footer pulling is only enabled when the size is a nonzero
                // multiple of 15, so the division is exact here.
                pageNo = mUsers.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getUserList();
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
        initList();
        showProgress();
        getUserList();
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new UserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    /**
     * Sends pageNo and pageNum as page and num and fetches the list asynchronously. Every outcome
     * ends by passing the marker to EventBus.getDefault().d, so the progress and pull states are always
     * settled.
     */
    private void getUserList() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("page", String.valueOf(pageNo));
        actionParam.addParam("num", String.valueOf(pageNum));
        String actionUrl = ApiUrls.mainHostResolved + "w11/user/gift/receive/list?";
        HttpClient.getInstance().getAsync(actionUrl, actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                // A nonzero multiple of pageNum means the last page came back full and more may
                // exist. For example, 30 items allows a footer pull, while 37 or 0 does not. A
                // failed request leaves mUsers as it was.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(searchKeyListData);
            }


            @Override
            public void onSuccess(String responseInfo) {
                try {
                    ReceiveGiftRecordResponse response = new Gson().fromJson(responseInfo, ReceiveGiftRecordResponse.class);
                    // Only an api_code of "200" changes the list. Other codes, and exceptions
                    // thrown while parsing, fall through to the footer check with the list
                    // untouched.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<ReceiveRecordItem> items = response.items;
                        // A refresh replaces the whole list, which also drops any empty-row null.
                        // Cached listeners are cleared with it so they don't keep User objects
                        // from the old list.
                        if (currentMode != MODE_LOADMORE) {
                            mUsers.clear();
                            clearItemListener();
                        }

                        if (items != null && items.size() != 0) {
                            mUsers.addAll(items);
                        }

                    }
                } catch (Exception ex) {

                }
                // Same footer rule as the failure path, applied after the merge. For example, a
                // load-more that brings 15 more items to 30 keeps the footer pullable, while 8
                // more (23) disables it.
                if (mUsers.size() % pageNum == 0 && mUsers.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(searchKeyListData);
            }
        });
    }

    private boolean haveListData = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(ReceiveListData listData) {
        //处理得到的数据
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // An empty result gets one null entry so the adapter has exactly one row to draw.
        // haveListData switches that row to the empty-data layout.
        if (mUsers != null) {
            mUsers.remove(null);
        }
        if (mUsers != null && mUsers.size() != 0) {
            haveListData = true;
        } else {
            haveListData = false;
            mUsers.add(null);
        }
        // A full redraw is needed because the view type of every row depends on haveListData
        // rather than on the position.
        mUserAdapter.notifyDataSetChanged();
    }

    private class UserAdapter extends BaseAdapter {

        public UserAdapter(Context context, ArrayList<ReceiveRecordItem> list) {
            super(context, list);
        }

        @Override
        public int getItemViewType(int position) {
            // All positions share one type: 0 for record rows while data exists, 1 for the single
            // empty row.
            if (haveListData) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_receiverecord, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }

        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            // Both layouts use the same holder class. On the empty layout its fields are never
            // read, because binding skips them when haveListData is false.
            return new ItemViewHolder(convertView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(haveListData) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                ReceiveRecordItem item = (ReceiveRecordItem) getItem(position);
                // Skips a null entry such as the empty-row placeholder.
                if (item != null) {
                    User consumer = item.consumer;
                    // created_at holds seconds as a string. Multiplying by 1000 gives the
                    // milliseconds DateUtil.format takes, so "60" becomes 60000.
                    itemViewHolder.timeText.setText(DateUtil.formatTime(Long.parseLong(item.created_at) * 1000, "yyyy-MM-dd HH:mm:ss"));
                    ReceiveDetail item2 = item.item;
                    // 图片加载
                    ImageLoader.loadResized((Object) getContext(), itemViewHolder.iconView, 150, 150, ApiUrls.getImageUrl(item2.icon));
                    // The avatar and VIP time shown belong to the record's consumer, the user who
                    // sent the gift.
                    itemViewHolder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(consumer.userid, consumer.update_avatar_time));
                    itemViewHolder.avatarView.setVipTime(consumer.vip_util);
                    itemViewHolder.whatText.setText(item2.name);
                    itemViewHolder.whoText.setText(consumer.nickname);

                    // The listener comes from the per-user cache, so rebinding a recycled row
                    // reuses the existing listener instead of allocating one.
                    itemViewHolder.itemView.setOnClickListener(addItemListener(consumer.userid, consumer));
                }
            }else{
                // Stretches the empty-data row to the recycler's current size so it fills the
                // whole list area.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }
    }

    /**
     * Creates the map lazily and returns the cached listener for userId, creating one on first
     * use. For a repeated id the first User object stays bound, and it carries the same userid, so
     * the click target is unchanged.
     */
    private UserClickListener addItemListener(String userId, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserClickListener listener = mUserInfoListeners.get(userId);
        if (listener == null) {
            listener = new UserClickListener(user);
            mUserInfoListeners.put(userId, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class UserClickListener implements View.OnClickListener {
        private User user;

        public UserClickListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // Opens the profile of the user this listener was created for, by userid.
            UserInfoActivity.startFrom(getContext(), user.userid);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public AvatarView avatarView;
        public TextView whoText;
        public TextView countText;
        public TextView whatText;
        public TextView timeText;
        public ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            whoText = (TextView) itemView.findViewById(R.id.tv_who);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
            whatText = (TextView) itemView.findViewById(R.id.tv_what);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            iconView = (ImageView) itemView.findViewById(R.id.iv_what);
        }
    }
}
