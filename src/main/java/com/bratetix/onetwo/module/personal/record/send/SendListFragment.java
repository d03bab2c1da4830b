/*
 * Lists gifts the current user has sent, fifteen per page, in a pull-to-refresh RecyclerView, and
 * shows a count from the response in tv_flymsg. Loading starts when the fragment is first visible.
 * Pulling down resets to page zero, and pulling up derives the next page from the list size. Each
 * network callback updates footer pulling, then passes the shared SendListData marker to
 * EventBus.getDefault().d. onListDataChange, the main-thread @Subscribe method for that type, settles the
 * pull state, writes the count and redraws. mUsers, bulletNum, haveListData and the listener cache
 * are shared between the callbacks and the adapter.
 */
package com.bratetix.onetwo.module.personal.record.send;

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
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.record.SendDetail;
import com.bratetix.onetwo.pojo.record.SendGiftRecordResponse;
import com.bratetix.onetwo.pojo.record.SendRecordItem;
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
 * 送礼物
 */
@SuppressLint("ValidFragment")
public class SendListFragment extends BaseFragment {

    private static final int MODE_REFRESH = 0;//刷新列表
    private static final int MODE_LOADMORE = 1;//加载更多
    private PullLayout pullView;
    private MyRecyclerView rv_users;
    private TextView tv_flymsg;
    /**
     * Backing list shared with the adapter. It holds a single null when a load leaves it empty,
     * which the adapter shows as the empty-data row.
     */
    private ArrayList<SendRecordItem> mUsers;
    /**
     * One click listener per receiver user id; the map is cleared whenever the list is replaced.
     */
    private HashMap<String, SendUserClickListener> mUserInfoListeners;
    private SendUserAdapter mUserAdapter;
    /**
     * bullet_count from the latest successful non-load-more response. Load-more responses leave it
     * as it was.
     */
    private String bulletNum;

    /**
     * Read by the success callback to choose between replacing mUsers and appending to it.
     */
    private int currentMode = MODE_REFRESH;
    /**
     * Zero-based page index sent as page. pageNum is both the request size and the divisor for
     * paging and footer checks.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    private SendListData searchKeyListData;//得到接口数据:Data 需返回事件总线做相应处理:onListDataChange方法中

    public SendListFragment() {
        searchKeyListData = new SendListData();
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_sendrecord);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Hands rv_users to the pull layout as its pullable view; onFindView must already have
        // assigned both fields.
        pullView.setPullableView(rv_users);
        pullView.setDelayDist(150.0F);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // initData creates mUsers and the adapter, which every later callback and the event
        // handler rely on.
        initData();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_users = (MyRecyclerView) findViewById(R.id.rv_users);
        tv_flymsg = (TextView) findViewById(R.id.tv_flymsg);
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
                // With only whole pages loaded, the quotient is the next zero-based page: 45 items
                // / 15 gives page 3. The footer is only pullable at a nonzero multiple of 15, so
                // no partial page is skipped.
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
        mUserAdapter = new SendUserAdapter(getActivity(), mUsers);
        rv_users.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_users.setAdapter(mUserAdapter);
    }

    /**
     * Fetches the page asynchronously with page and num parameters. Success and failure both end
     * by passing the marker to EventBus.getDefault().d.
     */
    private void getUserList() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("page", String.valueOf(pageNo));
        actionParam.addParam("num", String.valueOf(pageNum));
        String actionUrl = ApiUrls.mainHostResolved + "w11/user/gift/send/list?";
        HttpClient.getInstance().getAsync(actionUrl, actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                // Footer pulling stays on only when the list is a nonzero multiple of pageNum. For
                // example, 15 allows it, but 0 or 22 does not. On failure the list itself is
                // unchanged.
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
                    SendGiftRecordResponse response = new Gson().fromJson(responseInfo, SendGiftRecordResponse.class);
                    // Only an api_code of "200" touches the list or the count. Other codes, and
                    // exceptions thrown while parsing, leave both as they were.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<SendRecordItem> items = response.items;
                        // On refresh the count is replaced along with the list. Clearing mUsers
                        // also removes any empty-row null, and clearing the cache drops listeners
                        // bound to old User objects.
                        if (currentMode != MODE_LOADMORE) {
                            bulletNum = response.bullet_count;
                            mUsers.clear();
                            clearItemListener();
                        }
                        if (items != null && items.size() != 0) {
                            mUsers.addAll(items);
                        }

                    }
                } catch (Exception ex) {

                }
                // Same footer rule, applied to the merged list. For example, 15 + 15 = 30 keeps
                // the footer on, while 15 + 4 = 19 turns it off.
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
    public void onListDataChange(SendListData listData) {
        //处理得到的数据
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        // TextUtils.isEmpty is true for null as well as "", so "0" is shown until a response
        // supplies a count.
        if (TextUtils.isEmpty(bulletNum)) {
            tv_flymsg.setText("0");
        } else {
            tv_flymsg.setText(bulletNum);
        }
        // An empty result gets one null entry so the adapter draws a single row. haveListData
        // makes that row use the empty-data layout.
        // A placeholder left by an earlier empty result is dropped first so it is not counted.
        mUsers.remove(null);
        if (mUsers != null && mUsers.size() != 0) {
            haveListData = true;
        } else {
            haveListData = false;
            mUsers.add(null);
        }
        // Every row's view type depends on haveListData, so the whole list is redrawn.
        mUserAdapter.notifyDataSetChanged();
    }

    private class SendUserAdapter extends BaseAdapter {

        public SendUserAdapter(Context context, ArrayList<SendRecordItem> list) {
            super(context, list);
        }

        @Override
        public int getItemViewType(int position) {
            // The type is the same for every position: 0 for record rows, 1 for the lone empty
            // row.
            if (haveListData) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (haveListData) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_sendrecord, parent, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, parent, false);
            }

        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            // One holder class serves both layouts. Its fields are never read on the empty layout
            // because binding checks haveListData first.
            return new SendItemViewHolder(convertView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(haveListData) {
                SendItemViewHolder itemViewHolder = (SendItemViewHolder) holder;
                SendRecordItem item = (SendRecordItem) getItem(position);
                // Skips a null entry such as the empty-row placeholder.
                if (item != null) {
                    User receiver = item.receiver;
                    // created_at is seconds stored as a string. Times 1000 gives milliseconds, so
                    // "90" becomes 90000.
                    itemViewHolder.timeText.setText(DateUtil.formatTime(Long.parseLong(item.created_at) * 1000, "yyyy-MM-dd HH:mm:ss"));
                    SendDetail item2 = item.item;
                    // 图片加载
                    ImageLoader.loadResized((Object) getContext(), itemViewHolder.iconView, 150, 150, ApiUrls.getImageUrl(item2.icon));
                    // Every sent row shows the signed-in user's own avatar and VIP time, read from
                    // the app's user info, while the nickname is the receiver's.
                    itemViewHolder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(App.getApp().getUserInfo().userid, App.getApp().getUserInfo().update_avatar_time));
                    itemViewHolder.avatarView.setVipTime(App.getApp().getUserInfo().vip_util);
                    itemViewHolder.whatText.setText(item2.name);
                    itemViewHolder.whoText.setText(receiver.nickname);

                    // The listener is cached by receiver id, so tapping a row opens the profile of
                    // the user who received the gift.
                    itemViewHolder.itemView.setOnClickListener(addItemListener(receiver.userid, receiver));
                }
            }else{
                // Sizes the empty-data row to the recycler's current width and height so it covers
                // the list area.
                holder.itemView.getLayoutParams().height = rv_users.getHeight();
                holder.itemView.getLayoutParams().width = rv_users.getWidth();
            }
        }
    }

    /**
     * Lazily creates the map and returns one listener per user id. A repeated id reuses the first
     * listener, whose User has the same userid.
     */
    private SendUserClickListener addItemListener(String userId, User user) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        SendUserClickListener listener = mUserInfoListeners.get(userId);
        if (listener == null) {
            listener = new SendUserClickListener(user);
            mUserInfoListeners.put(userId, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private class SendUserClickListener implements View.OnClickListener {
        private User user;

        public SendUserClickListener(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // Opens the receiver's profile by userid.
            UserInfoActivity.startFrom(getContext(), user.userid);
        }
    }

    private class SendItemViewHolder extends RecyclerView.ViewHolder {

        public AvatarView avatarView;
        public TextView whoText;
        public TextView countText;
        public TextView whatText;
        public TextView timeText;
        public ImageView iconView;

        public SendItemViewHolder(View itemView) {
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
