/*
 * Fragment with two tabs: a friend list fetched over HTTP and a conversation list read from the
 * local database. afterOnCreate builds both adapters, shows the friend tab, then starts both
 * loads. Each load fills its backing list and hands a marker object (FriendListData or
 * ConversationListData) to EventBus.getDefault().d. The ThreadMode.MAIN subscriber for that marker type
 * then refreshes the matching adapter, and an incoming NewXmppMessageEvent simply re-reads the
 * conversation table. Back clicks and row clicks in either list go to the PrivateMsgListener set
 * by the host, and row click listeners are cached per id and dropped whenever a list is reloaded.
 */
package com.bratetix.onetwo.module.room.privatemsg;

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
import com.bratetix.onetwo.db.message.Conversation;
import com.bratetix.onetwo.module.message.event.NewXmppMessageEvent;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.user.FanFavItem;
import com.bratetix.onetwo.pojo.user.FanFavListResponse;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.InfoView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.recyclerview.LinearLayoutManager;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DateUtil;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivateMsgFragment extends BaseFragment {

    private ImageView iv_back;
    private TextView tv_msg;
    private TextView tv_friend;

    private MyRecyclerView rv_conversation;
    private MyRecyclerView rv_friend;

    private ArrayList<FanFavItem> mUsers;
    private FriendAdapter mUserAdapter;

    /**
     * Summary text shown for friends whose own summary is empty.
     */
    private String defaultSumary;
    private PrivateMsgListener listener;

    /**
     * Resolved text colours for the selected and unselected tab titles.
     */
    private int tColorOn;
    private int tColorNo;

    /**
     * Created lazily on the first database query and shut down in onDestroy.
     */
    private ExecutorService mExecutorService;

    /**
     * Row click listeners keyed by user id or remote id, shared by both lists and cleared whenever
     * either list is reloaded.
     */
    private HashMap<String, UserClickListener> mUserInfoListeners;

    /**
     * Single reused marker instances; they carry no data, and only their type selects which
     * subscriber runs.
     */
    private FriendListData searchKeyListData = new FriendListData();
    /**
     * False only while the friend list is empty; it switches FriendAdapter to its one-row
     * empty-data layout.
     */
    private boolean haveListData = true;

    private ArrayList<Conversation> mConversations;
    private ConversationAdapter mAdapter;
    private ConversationListData conversationListData = new ConversationListData();

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_privatemsg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        defaultSumary = getResources().getString(R.string.UserItem_txt_1);
        tColorOn = getResources().getColor(R.color.privatemsg_top_txt_on);
        tColorNo = getResources().getColor(R.color.privatemsg_top_txt_no);
        // The lists must exist before the loads start, because the HTTP callback and the worker
        // thread write straight into mUsers and mConversations.
        initList();
        // The friend tab is the one shown first.
        showFriend();
        getUserList();
        queryAllConversationFromDB();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        rv_conversation = (MyRecyclerView) findViewById(R.id.rv_conversation);
        rv_friend = (MyRecyclerView) findViewById(R.id.rv_friend);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_msg.setOnClickListener(this);
        tv_friend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back is forwarded to the host; the two tab titles only toggle which list is visible, and
        // no reload happens.
        switch (v.getId()) {
            case R.id.iv_back:
                if (listener != null) {
                    listener.onBackClick();
                }
                break;
            case R.id.tv_msg:
                showMsg();
                break;
            case R.id.tv_friend:
                showFriend();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the worker so pending conversation queries do not run after the fragment is gone.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        clearItemListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Highlights the friend title and shows its list; the other list is made INVISIBLE, so it
     * keeps its size while hidden.
     */
    private void showFriend() {
        tv_friend.setTextColor(tColorOn);
        tv_msg.setTextColor(tColorNo);
        rv_friend.setVisibility(View.VISIBLE);
        rv_conversation.setVisibility(View.INVISIBLE);
    }

    private void showMsg() {
        tv_friend.setTextColor(tColorNo);
        tv_msg.setTextColor(tColorOn);
        rv_friend.setVisibility(View.INVISIBLE);
        rv_conversation.setVisibility(View.VISIBLE);
    }

    private void initList() {
        mUsers = new ArrayList<>();
        mUserAdapter = new FriendAdapter(getActivity(), mUsers);
        rv_friend.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_friend.setAdapter(mUserAdapter);

        mConversations = new ArrayList<>();
        mAdapter = new ConversationAdapter(getActivity(), mConversations);
        rv_conversation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_conversation.setAdapter(mAdapter);
    }

    /**
     * Fetches the friends of the logged-in user and replaces mUsers with them.
     */
    private void getUserList() {
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.addParam("user_id", App.getApp().getUserInfo().userid);
        // Asks for page 0 with num 1000; no further pages are ever requested, so only that one
        // page appears.
        params.addParam("page", "0");
        params.addParam("num", "1000");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/friends?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                // A failed request still posts the marker, so the list is redrawn and shows the
                // empty placeholder if nothing was loaded before.
                EventBus.getDefault().post(searchKeyListData);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    FanFavListResponse response = new Gson().fromJson(json, FanFavListResponse.class);
                    // Only an api_code of "200" replaces the list; any other code leaves the
                    // previous friends in place.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<FanFavItem> data = response.data;
                        mUsers.clear();
                        // Old listeners are dropped together with the old rows, so a reused id
                        // never keeps a stale nickname.
                        clearItemListener();
                        if (data != null && data.size() != 0) {
                            mUsers.addAll(data);
                        }
                    }
                } catch (Exception e) {

                }
                // Runs after both a success and a swallowed parse error, so the list is refreshed
                // once for every response.
                EventBus.getDefault().post(searchKeyListData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListDataChange(FriendListData data) {
        if (mUsers == null || mUsers.size() == 0) {
            haveListData = false;
            mUsers.add(null);
        } else {
            haveListData = true;
        }
        mUserAdapter.notifyDataSetChanged();
    }

    /**
     * Reads all conversations on the worker thread and refreshes the adapter through the
     * ConversationListData marker.
     */
    private void queryAllConversationFromDB() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Conversation> arrayList = (ArrayList<Conversation>) App.getApp().getUserDB().getConversationDao().getAll();
                rv_conversation.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result keeps the current rows; only a non-empty query replaces
                        // them.
                        if (arrayList != null && arrayList.size() != 0) {
                            mConversations.clear();
                            clearItemListener();
                            mConversations.addAll(arrayList);
                        }
                        // Posted even when nothing changed, so the adapter is redrawn after every query.
                        EventBus.getDefault().post(conversationListData);
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread after every conversation query and redraws the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationChanged(ConversationListData data) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each new chat message triggers a full re-read of the conversation table rather than an
     * in-place update.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNewXmppMessage(NewXmppMessageEvent event) {
        queryAllConversationFromDB();
    }

    /**
     * Draws the friend list; when haveListData is false, its single null row becomes a full-size
     * empty-data view.
     */
    private class FriendAdapter extends BaseAdapter {

        public FriendAdapter(Context context, ArrayList<FanFavItem> arrayList) {
            super(context, arrayList);
        }

        @Override
        public int getItemViewType(int position) {
            if (haveListData) {
                return 0;
            }
            return 1; //没结果的提示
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
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View contentView, int viewType) {
            return createFriendHolder(parent, contentView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFriend((FriendViewHolder) holder, position);
        }

        protected FriendViewHolder createFriendHolder(ViewGroup parent, View contentView, int viewType) {
            return new FriendViewHolder(contentView);
        }

        protected void bindFriend(FriendViewHolder holder, int position) {
            if (haveListData) {
                FanFavItem item = (FanFavItem) getItem(position);
                User user = item.getUser();
                // Friends without a user object have their content and click listener cleared.
                if (user != null) {
                    holder.avatarView.setVisibility(View.VISIBLE);
                    holder.avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(user.userid, user.update_avatar_time));
                    holder.avatarView.setVipTime(user.vip_util);
                    holder.infoView.setNickStyle(140, getResources().getColor(R.color.item_userlist_name_txt));
                    holder.infoView.setNick(user.nickname);
                    holder.infoView.setGender(user.gender);
                    holder.infoView.setLevel(user.rank_id);
                    // For example, a null or empty summary shows defaultSumary instead.
                    if (TextUtils.isEmpty(user.summary)) {
                        holder.summaryView.setText(defaultSumary);
                    } else {
                        holder.summaryView.setText(user.summary);
                    }
                    // The listener comes from the per-id cache, so rebinding the same friend
                    // reuses one object.
                    holder.itemView.setOnClickListener(addItemListener(user.userid, user.nickname));
                } else {
                    holder.avatarView.setVisibility(View.INVISIBLE);
                    holder.infoView.setNick("");
                    holder.summaryView.setText("");
                    holder.itemView.setOnClickListener(null);
                }
            } else {
                // The placeholder row is stretched to the RecyclerView's current size so the
                // empty-data layout fills the whole list area.
                holder.itemView.getLayoutParams().height = rv_friend.getHeight();
                holder.itemView.getLayoutParams().width = rv_friend.getWidth();
            }
        }
    }

    /**
     * Returns the cached listener for an id, or creates and stores one. Because the key is only
     * the id, a friend and a conversation with the same id share whichever listener was created
     * first, with that first nickname.
     */
    private UserClickListener addItemListener(String roomid, String nickname) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        UserClickListener listener = mUserInfoListeners.get(roomid);
        if (listener == null) {
            listener = new UserClickListener(roomid, nickname);
            mUserInfoListeners.put(roomid, listener);
        }
        return listener;
    }

    /**
     * Called whenever a list's contents are replaced, and on destroy.
     */
    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * Holds the id and nickname of one row and passes them to the host on click.
     */
    private class UserClickListener implements View.OnClickListener {

        private String userId;
        private String nickname;

        public UserClickListener(String userId, String nickname) {
            this.userId = userId;
            this.nickname = nickname;
        }

        @Override
        public void onClick(View v) {
            // Reads the fragment's listener at click time, so a listener set after binding still
            // receives the click; without one, the click is ignored.
            if (listener != null) {
                listener.onUserClick(userId, nickname);
            }
        }
    }

    private class FriendViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public InfoView infoView;
        public ImageView statusView;
        public AutofitTextView summaryView;

        public FriendViewHolder(View view) {
            super(view);
            avatarView = (AvatarView) view.findViewById(R.id.avatarView);
            infoView = (InfoView) view.findViewById(R.id.infoView);
            statusView = (ImageView) view.findViewById(R.id.iv_status);
            summaryView = (AutofitTextView) view.findViewById(R.id.tv_sumary);
        }
    }

    /**
     * Host callback for back presses and row clicks; it may stay null, in which case those clicks
     * do nothing.
     */
    public void setListener(PrivateMsgListener listener) {
        this.listener = listener;
    }

    public interface PrivateMsgListener {
        void onBackClick();

        /**
         * roomid carries user.userid for friend rows and remoteid for conversation rows.
         */
        void onUserClick(String roomid, String nickname);
    }

    /**
     * Draws one row per Conversation using item_messge_conversation.
     */
    private class ConversationAdapter extends BaseAdapter {
        public ConversationAdapter(Context context, ArrayList<Conversation> arrayList) {
            super(context, arrayList);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_messge_conversation, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View contentView, int viewType) {
            return createConversationHolder(parent, contentView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindConversation((ConversationViewHolder) holder, position);
        }

        protected ConversationViewHolder createConversationHolder(ViewGroup parent, View contentView, int viewType) {
            return new ConversationViewHolder(contentView);
        }

        protected void bindConversation(ConversationViewHolder holder, int position) {
            Conversation item = (Conversation) getItem(position);
            // A null item leaves the recycled view showing whatever it held before.
            if (item != null) {
                showConversation(holder, position, item);
            }
        }
    }

    /**
     * Fills a conversation row: avatar requested at 100 by 100, remote name, last text, time and
     * unread badge.
     */
    private void showConversation(ConversationViewHolder holder, int position, Conversation conversation) {
        ImageLoader.loadResized(this, holder.avatarView, 100, 100, conversation.remoteavatar);
        holder.nickView.setText(conversation.remotename);
        holder.contentView.setText(conversation.text);
        // Time is formatted with the pattern "MM-dd HH时", giving month, day and hour.
        holder.timeView.setText(DateUtil.formatTime(conversation.time, "MM-dd HH时"));
        // Zero or negative counts hide the badge but keep its space; for example, an unreadcount
        // of 3 shows the badge with "3".
        if (conversation.unreadcount <= 0) {
            holder.unreadView.setVisibility(View.INVISIBLE);
        } else {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(String.valueOf(conversation.unreadcount));
        }

        // Clicking a conversation reports the remote id and name through the same listener path as
        // friend rows.
        holder.itemView.setOnClickListener(addItemListener(conversation.remoteid, conversation.remotename));
    }

    private class ConversationViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public TextView unreadView;
        public XfermodeImageView avatarView;
        public TextView nickView;

        public ConversationViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            unreadView = (TextView) view.findViewById(R.id.tv_unread);
            avatarView = (XfermodeImageView) view.findViewById(R.id.iv_avatar);
            nickView = (TextView) view.findViewById(R.id.tv_nick);
        }
    }
}
