/*
 * Shows notices of three kinds (follow, comment, like) in a pull-to-refresh list that is fetched
 * page by page from the server. The pull listeners set pageNo and currentMode, getNoticeList sends
 * the request, and its callback replaces or extends mList before posting a NoticeListData event.
 * The main-thread subscriber then stops the pull indicators and the progress display and refreshes
 * the adapter. When the list ends up empty, one null placeholder is added and haveListData
 * switches the adapter to an empty-state layout. Click listeners are cached per position and
 * dropped whenever the list is replaced.
 */
package com.bratetix.onetwo.module.message.notice;

import android.content.Context;
import android.content.Intent;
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
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.dynamic.detail.DynamicDetailActivity;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.message.NoticeItem;
import com.bratetix.onetwo.pojo.message.NoticeListResponse;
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

//消息-通知列表
public class NoticeListActivity extends BaseActivity {
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOADMORE = 1;
    private ImageView iv_back;
    private MyRecyclerView rv_list;
    private PullLayout pullView;
    /**
     * Zero-based page index sent as the page parameter. pageNum is the page size used both to
     * derive the index and to decide whether more pages may exist.
     */
    private int pageNo = 0;
    private int pageNum = 15;
    private NoticeAdapter mAdapter;
    private ArrayList<NoticeItem> mList;
    /**
     * Read in the response handler: load more appends to mList, and any other mode clears it
     * first.
     */
    private int currentMode = MODE_REFRESH;
    /**
     * Position-to-listener cache filled by addItemListener. It must be cleared whenever mList is
     * replaced, or a position would keep pointing at an old item.
     */
    private HashMap<Integer, NoticeItemClickListener> mUserInfoListeners;

    /**
     * A caller's intent keeps its extras but is retargeted to this activity; if null is passed, a
     * bare intent is created.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, NoticeListActivity.class);
        } else {
            intent.setClass(context, NoticeListActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_noticelist);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before the base onCreate so the subscriber already exists when the base setup
        // runs.
        EventBus.getDefault().register(this);//订阅事件
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The list and adapter must exist before the first request, because its callback writes
        // into both.
        initList();
        showProgress();
        getNoticeList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rv_list = (MyRecyclerView) findViewById(R.id.rv_list);
        pullView = (PullLayout) findViewById(R.id.pullView);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                pageNo = 0;
                currentMode = MODE_REFRESH;
                getNoticeList();
            }

            @Override
            public void onLoadMore(PullLayout pullLayout) {
                // The next page follows from how many items are loaded: 30 items / 15 = page 2.
                // Load more is only enabled when the size is a non-zero multiple of pageNum, so
                // the integer division always lands on a page boundary.
                pageNo = mList.size() / pageNum;
                currentMode = MODE_LOADMORE;
                getNoticeList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops receiving list events and drops the cached listeners as the screen goes away.
        EventBus.getDefault().unregister(this);
        clearItemListener();
        super.onDestroy();
    }

    private void initList() {
        mList = new ArrayList<>();
        mAdapter = new NoticeAdapter(this, mList);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
    }

    private void getNoticeList() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("page", String.valueOf(pageNo));
        param.addParam("num", "15");
        // Both callbacks end by posting the same NoticeListData event, so the subscriber always
        // runs and stops the indicators whether or not the request succeeded.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/notice/list?", param, new HttpCallback() {

            @Override
            public void onFailure(Throwable e) {
                // On failure the list is unchanged. Load more stays enabled only when the last
                // page was full: 15 or 30 items enables it, while 0 or 17 does not.
                if (mList.size() % pageNum == 0 && mList.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(sysListListData);
            }

            @Override
            public void onSuccess(String body_string) {
                try {
                    NoticeListResponse response = new Gson().fromJson(body_string, NoticeListResponse.class);
                    // Only an api_code of 200 changes the list. Any other code, or a parse
                    // exception, leaves it as it was, and the footer check below still runs.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<NoticeItem> data = response.data;
                        // Any mode other than load more replaces the contents, so listeners tied
                        // to the old positions are dropped as well.
                        if (currentMode != MODE_LOADMORE) {
                            mList.clear();
                            clearItemListener();
                        }
                        if (data != null && data.size() != 0) {
                            mList.addAll(data);
                        }
                        mAdapter.notifyDataSetChangedHandler();
                    }
                } catch (Exception e) {

                }
                // A remainder after dividing by pageNum means the last page was short, so there is
                // no more data and footer pulling is turned off.
                if (mList.size() % pageNum == 0 && mList.size() != 0) {
                    pullView.setCanPullFoot(true);
                } else {
                    pullView.setCanPullFoot(false);
                }
                EventBus.getDefault().post(sysListListData);
            }
        });
    }

    /**
     * A single reused instance: the event carries no data and only signals that a request has
     * finished.
     */
    private NoticeListData sysListListData = new NoticeListData();
    /**
     * True while mList holds real items. False when it holds only the null placeholder, which
     * makes the adapter show the empty layout.
     */
    private boolean haveListData = true;

    /**
     * Runs on the main thread because it touches views. For an empty result it adds one null entry
     * so the adapter has exactly one row for the empty view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSysListChange(NoticeListData event) {
        pullView.finishRefresh();
        pullView.finishLoadMore();
        dismissProgress();
        mList.remove(null);
        if (mList == null || mList.size() == 0) {
            haveListData = false;
            mList.add(null);
        } else {
            haveListData = true;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over mList whose view types follow NoticeItem.type. In the empty state every row is
     * type 0 and uses the empty-data layout.
     */
    private class NoticeAdapter extends BaseAdapter {

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NoticeViewHolder nHolder = (NoticeViewHolder) holder;
            bindNoticeItem(nHolder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View v, int viewType) {
            return createNoticeViewHolder(parent, v, viewType);
        }

        public NoticeAdapter(Context context, ArrayList<NoticeItem> list) {
            super(context, list);
        }

        /**
         * Maps type 1 (follow), 2 (comment) and 3 (like) to the same view type numbers. An unknown
         * type falls back to 1 and is shown with the follow layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (haveListData) {
                NoticeItem noticeItem = (NoticeItem) getItem(position);
                if (noticeItem.type == 1) {//关注
                    return 1;
                } else if (noticeItem.type == 2) {//评论
                    return 2;
                } else if (noticeItem.type == 3) {//点赞
                    return 3;
                }
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Must agree with getItemViewType: types 1, 2 and 3 each inflate their own layout, and any
         * other value gets the follow layout.
         */
        @Override
        public View createItemView(ViewGroup viewGroup, int viewType) {
            if (haveListData) {
                if (viewType == 1) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_notice_list_attention, viewGroup, false);
                } else if (viewType == 2) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_notice_list_comment, viewGroup, false);
                } else if (viewType == 3) {
                    return LayoutInflater.from(getContext()).inflate(R.layout.item_notice_list_like, viewGroup, false);
                }
                return LayoutInflater.from(getContext()).inflate(R.layout.item_notice_list_attention, viewGroup, false);
            } else {
                return LayoutInflater.from(getContext()).inflate(R.layout.layout_emptydata, viewGroup, false);
            }
        }

        protected NoticeViewHolder createNoticeViewHolder(ViewGroup parent, View v, int viewType) {
            return new NoticeViewHolder(v);
        }

        /**
         * Binds the shared header, then the type-specific content, and finally attaches a cached
         * click listener. Items of an unknown type get only the listener.
         */
        protected void bindNoticeItem(NoticeViewHolder holder, int position) {
            if (haveListData) {
                NoticeItem noticeItem = (NoticeItem) getItem(position);
                if (noticeItem != null) {
                    if (noticeItem.type == 1) {//关注
                        User follow_user = noticeItem.follow_user;
                        showCommon(holder, position, noticeItem, follow_user);
                        showFollow(holder, position, noticeItem);
                    } else if (noticeItem.type == 2) {//评论
                        User comment_user = noticeItem.comment_user;
                        showCommon(holder, position, noticeItem, comment_user);
                        showComment(holder, position, noticeItem);
                    } else if (noticeItem.type == 3) {//点赞
                        User like_user = noticeItem.like_user;
                        showCommon(holder, position, noticeItem, like_user);
                        showLike(holder, position, noticeItem);
                    }
                    holder.itemView.setOnClickListener(addItemListener(position, noticeItem));
                }
            } else {
                // The placeholder row is stretched to the list's current size so the empty-data
                // view fills the list area.
                holder.itemView.getLayoutParams().height = rv_list.getHeight();
                holder.itemView.getLayoutParams().width = rv_list.getWidth();
            }
        }
    }

    /**
     * Fills in the avatar, VIP time, nickname and time from the acting user, so that user must be
     * set for the item's type.
     */
    private void showCommon(NoticeViewHolder holder, int position, NoticeItem noticeItem, User user) {
        holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
        holder.avatarView.setVipTime(user.vip_util);
        // created_at is scaled by 1000 to milliseconds. The long literal keeps the product in
        // long; an int seconds value above 2,147,483 would overflow when multiplied by 1000.
        String create_at = DateUtil.formatTime(noticeItem.created_at * 1000L, "yyyy-MM-dd HH:mm:ss");
        holder.timeView.setText(create_at);
        holder.nicknameView.setText(user.nickname);
    }

    private void showFollow(NoticeViewHolder holder, int position, NoticeItem noticeItem) {

    }

    private void showComment(NoticeViewHolder holder, int position, NoticeItem noticeItem) {
        // Shows the commented post's first image, resized to 150 by 150, so the post must have at
        // least one image.
        ImageLoader.loadResized((Object) this, holder.photoView, 150, 150, ApiUrls.getImageUrl(noticeItem.post.imgs.get(0)));
    }

    private void showLike(NoticeViewHolder holder, int position, NoticeItem noticeItem) {
        // Same thumbnail as for a comment notice: the liked post's first image at 150 by 150.
        ImageLoader.loadResized((Object) this, holder.photoView, 150, 150, ApiUrls.getImageUrl(noticeItem.post.imgs.get(0)));
    }

    /**
     * Looks up the views shared by all three layouts. photoView is only read for comment and like
     * items.
     */
    private class NoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView nicknameView;
        public TextView timeView;
        public AvatarView avatarView;
        public ImageView photoView;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_who);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatarView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }

    /**
     * Opens the follower's profile for follow notices and the post's detail screen for comments
     * and likes; other types do nothing.
     */
    private class NoticeItemClickListener implements View.OnClickListener {

        private NoticeItem noticeItem;

        public NoticeItemClickListener(NoticeItem noticeItem) {
            this.noticeItem = noticeItem;
        }

        @Override
        public void onClick(View v) {
            if (noticeItem.type == 1) {//关注人
                User follow_user = noticeItem.follow_user;
                UserInfoActivity.startFrom(NoticeListActivity.this, follow_user.userid);
            } else if (noticeItem.type == 2) {//评论
                DynamicDetailActivity.startFrom(NoticeListActivity.this, noticeItem.post.id);
            } else if (noticeItem.type == 3) {//点赞
                DynamicDetailActivity.startFrom(NoticeListActivity.this, noticeItem.post.id);
            }
        }
    }

    /**
     * Returns the listener cached for a position, creating one for the given item the first time.
     * Later binds of that position reuse it and ignore the item passed in, which is why the cache
     * is cleared whenever the list is replaced.
     */
    private NoticeItemClickListener addItemListener(int position, NoticeItem noticeItem) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        NoticeItemClickListener listener = mUserInfoListeners.get(position);
        if (listener == null) {
            listener = new NoticeItemClickListener(noticeItem);
            mUserInfoListeners.put(position, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }
}
