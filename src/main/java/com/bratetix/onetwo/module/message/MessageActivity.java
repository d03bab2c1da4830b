package com.bratetix.onetwo.module.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.db.message.Conversation;
import com.bratetix.onetwo.module.message.chat.ChatActivity;
import com.bratetix.onetwo.module.message.event.NewXmppMessageEvent;
import com.bratetix.onetwo.module.message.notice.NoticeListActivity;
import com.bratetix.onetwo.module.message.sys.SysListActivity;
import com.bratetix.onetwo.module.user.friend.FriendListActivity;
import com.bratetix.onetwo.pojo.message.NoticeUnread;
import com.bratetix.onetwo.pojo.message.SysNewItem;
import com.bratetix.onetwo.pojo.message.SysNewsListResponse;
import com.bratetix.onetwo.widget.dialog.ConfirmDialog;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.shapeview.xfer.XfermodeImageView;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageActivity extends BaseActivity {
    private ImageView iv_back;
    private RelativeLayout noticeRL;
    private ImageView iv_friend;
    private PullLayout pullView;
    private MyRecyclerView rv_list;
    private NewsListData newsListData = new NewsListData();
    private TextView tv_count;
    private UnreadNoticeData unreadNoticeData = new UnreadNoticeData();
    private NoticeUnread mUnread;
    private ConversationListData conversationListData = new ConversationListData();
    private ArrayList<Conversation> mConversations;
    private ConversationAdapter mAdapter;
    private ExecutorService mExecutorService;
    private HashMap<Long, ConversationClickListener> mUserInfoListeners;//所有的监听器
    private HashMap<Long, ConversationLongClickListener> mItemLongListeners;//所有的监听器
    private ConfirmDialog mDeleteConfirm;
    private Conversation mOperateItem;//当前准备要操作的item

    private String sysTitle;
    private String sysContent;

    private SysNewItem mNews;

    public static void startFrom(Context context, Intent starter) {
        if (starter == null) {
            starter = new Intent(context, MessageActivity.class);
        } else {
            starter.setClass(context, MessageActivity.class);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        sysTitle=getResources().getString(R.string.Message_txt_2);
        sysContent=getResources().getString(R.string.Message_txt_3);
        pullView.setCanPullFoot(false);
        initList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgress();
        getSysNew();
        getUnreadNotice();
        queryAllConversationFromDB();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_friend = (ImageView) findViewById(R.id.iv_friend);
        noticeRL =(RelativeLayout)findViewById(R.id.noticeRL);
        tv_count=(TextView) findViewById(R.id.tv_count);
        rv_list = (MyRecyclerView) findViewById(R.id.rv_list);
        pullView = (PullLayout) findViewById(R.id.pullView);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        iv_friend.setOnClickListener(this);
        noticeRL.setOnClickListener(this);;
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                getSysNew();
                getUnreadNotice();
                queryAllConversationFromDB();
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
            case R.id.noticeRL:
                NoticeListActivity.startFrom(this,null);
                break;
            case R.id.iv_friend:
                FriendListActivity.startFrom(this,null);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        clearItemListener();
        clearItemLongListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initList() {
        mConversations = new ArrayList<>();
        mAdapter = new ConversationAdapter(this, mConversations);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
    }

    private void getSysNew() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("num", "1");
        param.addParam("page", "0");
        param.addParam("start", "1");
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/system/notice?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);

            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                try {
                    Gson gson = new Gson();
                    SysNewsListResponse response = gson.fromJson(s, SysNewsListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        ArrayList<SysNewItem> result = response.data;
                        if (result != null && result.size() != 0) {
                            mNews = result.get(0);
                        }
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(newsListData);

            }
        });
    }

    private void getUnreadNotice(){
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/notice/num?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                EventBus.getDefault().post(unreadNoticeData);
            }

            @Override
            public void onSuccess(String s) {
                try{
                    Gson gson = new Gson();
                    mUnread = gson.fromJson(s,NoticeUnread.class);
                }catch (Exception e){
                }
                EventBus.getDefault().post(unreadNoticeData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadChanged(UnreadNoticeData data){
        if (mUnread == null){
            tv_count.setVisibility(View.INVISIBLE);
        }else{
            if (TextUtils.isEmpty(mUnread.data) || "0".equals(mUnread.data)){
                tv_count.setVisibility(View.INVISIBLE);
            }else{
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText(mUnread.data);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewsChanged(NewsListData data) {
        mAdapter.notifyDataSetChanged();
    }


    private void queryAllConversationFromDB() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Conversation> result = (ArrayList<Conversation>) App.getApp().getUserDB().getConversationDao().getAll();
                // The list the adapter shows changes on the main thread only, where it is laid out.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                if (result != null && result.size() != 0) {
                    mConversations.clear();
                    clearItemListener();
                    clearItemLongListener();
                    mConversations.add(null);
                    mConversations.addAll(result);
                }
                EventBus.getDefault().post(conversationListData);
                    }
                });
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationChanged(ConversationListData data) {
        dismissProgress();
        pullView.finishRefresh();
        if (mConversations.size() == 0) {
            mConversations.add(null);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNewXmppMessage(NewXmppMessageEvent event) {
        queryAllConversationFromDB();
    }

    /**
     * 删除一个会话
     */
    private void showDeleteConfirm(final Conversation item) {
        mOperateItem = item;
        if (mDeleteConfirm == null) {
            mDeleteConfirm = new ConfirmDialog(this);
            mDeleteConfirm.setMessage(getResources().getString(R.string.Message_tip_1));
            mDeleteConfirm.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteConversation();
                }
            });
        }
        mDeleteConfirm.show();
    }

    private void deleteConversation() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                int count = App.getApp().getUserDB().getConversationDao().delete(mOperateItem);
                if (count > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    mConversations.remove(mOperateItem);
                    EventBus.getDefault().post(conversationListData);
                        }
                    });
                }

            }
        });

    }

    private void showSys(ItemHolder itemHolder) {
        itemHolder.titleText.setText(sysTitle);
        if (mNews == null) {
            itemHolder.contentText.setText(sysContent);
            itemHolder.timeText.setText("");
        } else {
            itemHolder.contentText.setText(mNews.title);
            itemHolder.timeText.setText(DateUtil.formatTime(DateUtil.parseTime(mNews.getStrdate(),"yyyy-MM-dd HH:mm:ss"),"MM-dd HH时"));
        }
        itemHolder.itemView.setOnClickListener(addItemListener(0, null));
    }

    private void showConversation(ItemHolder holder, int position, Conversation conversation) {
        ImageLoader.loadResized((Object) this, (ImageView) holder.avatarView, 100, 100, conversation.remoteavatar);
        holder.nickText.setText(conversation.remotename);
        holder.contentText.setText(conversation.text);
        holder.timeText.setText(DateUtil.formatTime(conversation.time,"MM-dd HH时"));
        if (conversation.unreadcount <= 0) {
            holder.unreadText.setVisibility(View.INVISIBLE);
        } else {
            holder.unreadText.setVisibility(View.VISIBLE);
            holder.unreadText.setText(String.valueOf(conversation.unreadcount));
        }

        holder.itemView.setOnClickListener(addItemListener(conversation.id, conversation));
        holder.itemView.setOnLongClickListener(addItemLongListener(conversation.id, conversation));
    }

    private class ConversationAdapter extends BaseAdapter<Conversation, ItemHolder> {

        public ConversationAdapter(Context context, ArrayList<Conversation> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_messge_sys, parent, false);
            }
            return LayoutInflater.from(getContext()).inflate(R.layout.item_messge_conversation, parent, false);
        }

        @Override
        protected ItemHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ItemHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(ItemHolder holder, int position) {
            if (position == 0) {
                showSys(holder);
            } else {
                Conversation item = getItem(position);
                if (item != null) {
                    showConversation(holder, position, item);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView contentText;
        public TextView timeText;
        public XfermodeImageView avatarView;
        public TextView nickText;
        public TextView unreadText;

        public ItemHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            unreadText = (TextView) itemView.findViewById(R.id.tv_unread);
            avatarView = (XfermodeImageView) itemView.findViewById(R.id.iv_avatar);
            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
        }
    }

    private ConversationClickListener addItemListener(long id, Conversation conversation) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ConversationClickListener listener = mUserInfoListeners.get(id);
        if (listener == null) {
            listener = new ConversationClickListener(conversation);
            mUserInfoListeners.put(id, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    private ConversationLongClickListener addItemLongListener(long id, Conversation conversation) {
        if (mItemLongListeners == null) {
            mItemLongListeners = new HashMap<>();
        }
        ConversationLongClickListener listener = mItemLongListeners.get(id);
        if (listener == null) {
            listener = new ConversationLongClickListener(conversation);
            mItemLongListeners.put(id, listener);
        }
        return listener;
    }

    private void clearItemLongListener() {
        if (mItemLongListeners != null) {
            mItemLongListeners.clear();
        }
    }

    private class ConversationClickListener implements View.OnClickListener {
        private Conversation conversation;

        public ConversationClickListener(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public void onClick(View view) {
            if (conversation == null) {
                SysListActivity.startFrom(MessageActivity.this, null);
            } else {
                ChatActivity.startFrom(MessageActivity.this, conversation.remoteid, conversation.remotename);
            }
        }
    }

    private class ConversationLongClickListener implements View.OnLongClickListener {
        private Conversation conversation;

        public ConversationLongClickListener(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public boolean onLongClick(View view) {
            if (conversation != null) {
                showDeleteConfirm(conversation);
            }

            return false;
        }
    }
}
