/*
 * Runs a one-to-one chat screen with a single peer: it pages message history out of the local
 * database, appends newly stored messages when told by EventBus, and sends text, picture and voice
 * messages over an XMPP chat. Background work runs on a lazily created cached thread pool that
 * reads and writes ChatDao and ConversationDao, then hands list changes to the main thread through
 * rv_list.post and the ChatListData or ChatNewListData events, whose subscribers refresh the
 * adapter and scroll. firstId and lastId bracket the loaded rows: older pages are queried before
 * firstId and new arrivals after lastId. Opening a peer goes through newChat, which must run after
 * initList; its user-info request posts UserInfoData on success or failure, and that event's
 * handler loads the first page.
 */
package com.bratetix.onetwo.module.message.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.db.message.ChatDao;
import com.bratetix.onetwo.db.message.ChatTable;
import com.bratetix.onetwo.db.message.Conversation;
import com.bratetix.onetwo.db.message.ConversationDao;
import com.bratetix.onetwo.module.message.event.FileReceiveEvent;
import com.bratetix.onetwo.module.message.event.NewXmppMessageEvent;
import com.bratetix.onetwo.module.message.extension.FileMessageExtension;
import com.bratetix.onetwo.module.message.extension.SenderInfoExtension;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.pojo.file.UpLoadFileResponse;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.widget.activity.largepic.LargePicActivity;
import com.bratetix.onetwo.widget.view.MyRecyclerView;
import com.bratetix.onetwo.widget.view.VoiceRecordView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.pulllayout.PullLayout;
import lib.recyclerview.LinearLayoutManager;
import lib.util.PhotoUtil;
import lib.util.DateUtil;
import lib.util.VoicePlayer;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Marks the activity for the PermissionsDispatcher annotations used on voiceMode, takeCamera and
 * the rationale and denial handlers below; the permission requests themselves are delegated to
 * ChatMediaHelper.
 */
@RuntimePermissions
public class ChatActivity extends BaseActivity {

    private MyRecyclerView rv_list;

    /**
     * Avatar update time from the user detail response; it is only used to build mRemoteAvatar.
     */
    private String mAvatarUpdate = "";
    private String mUserId;
    private String mUserName;

    private ImageView iv_back;
    private ImageView iv_detail;
    private TextView tv_name;
    private ImageView iv_voice;
    private EditText et_input;
    private ImageView iv_input;
    private TextView tv_send;
    private ImageView iv_more;
    private ImageView iv_take;
    private ImageView iv_choose;
    private LinearLayout moreLL;
    private TextView tv_voice;
    private VoiceRecordView recordview;
    /**
     * Peer avatar URL; empty until the user detail request succeeds or getRemoteAvatar() fills in
     * a default, and while empty getRemoteAvatar(ChatTable) falls back to the URL stored in the
     * row.
     */
    private String mRemoteAvatar = "";
    private PullLayout pullView;
    private LinearLayout parentLL;

    /**
     * The same instance is posted after every user detail request; onUserInfoChange reads nothing
     * from it, so only its type routes the event.
     */
    private UserInfoData userInfoData = new UserInfoData();
    private ChatAdapter mAdapter;
    /**
     * Rows shown by the adapter, oldest first; it is only changed on the main thread, through
     * newChat and the runnables posted to rv_list.
     */
    private ArrayList<ChatTable> mMessages;
    /**
     * Created by whichever background task runs first and shut down in onDestroy.
     */
    private ExecutorService mExecutorService;
    /**
     * Id of the oldest loaded row by time; starts at Long.MAX_VALUE so the first history query
     * returns the newest page.
     */
    private long firstId;
    /**
     * Id of the newest row known to this screen; starts at Long.MIN_VALUE and is raised by history
     * pages, new arrivals and each message sent here, so the next new-arrival query skips rows
     * already shown.
     */
    private long lastId;
    /**
     * Rows per history page.
     */
    private int pageNum = 15;
    private ChatDao mChatDao;
    /**
     * Posted after an older page is added, which finishes the pull refresh and scrolls to
     * scrollPosition.
     */
    private ChatListData chatListData = new ChatListData();
    /**
     * Posted after rows are appended or a sent row changes, which redraws and follows the end of
     * the list if the user is near it.
     */
    private ChatNewListData chatNewListData = new ChatNewListData();
    private String mSendTxt;
    private Conversation mConversation;
    /**
     * Preview text stored in picture rows, so the conversation entry has text to show.
     */
    private String txtPic;
    /**
     * Preview text stored in voice rows.
     */
    private String txtAudio;
    /**
     * Y position of the finger when the hold-to-talk button was pressed; later move and up
     * positions are measured against it.
     */
    private float downY;
    /**
     * Button label while idle; tip2 is the label while recording, tip3 and tip4 are the record
     * view tips inside and beyond the cancel distance, and tip5 is the too-short toast.
     */
    private String tip1;
    private String tip2;
    private String tip3;
    private String tip4;
    private String tip5;
    /**
     * Row index to bring to the top after a history page; written by the worker task and read by
     * onChatListChange, with -1 meaning leave the scroll position alone.
     */
    private int scrollPosition = -1;
    /**
     * File the camera writes to; it is kept in the saved instance state so the result for request
     * code 6 can still find it if the activity is recreated while the camera is open.
     */
    private String mTakePhoto;
    private ConversationDao mConversationDao;
    /**
     * One click listener per message id, reused across rebinds so a row keeps the same listener
     * while its view holder changes.
     */
    private HashMap<Long, ItemClickListener> mUserInfoListeners;
    /**
     * Animation of the voice row being played, or null; the VoicePlayer listener starts it and
     * resets it.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Holder of the voice row last played; the player listener toggles its static and animated
     * icons.
     */
    private ChatViewHolder animationHolder;
    private ChatManager mChatManager;
    /**
     * Set only by mChatManagerListener when a chat is created locally; every send goes through it.
     */
    private Chat mChat;

    /**
     * Reuses the caller's intent with all its extras and only retargets it to this activity; a
     * null intent starts the chat with no userid or nickname extra.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, ChatActivity.class);
        } else {
            intent.setClass(context, ChatActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * Puts the peer id and name under the "userid" and "nickname" keys that onGetIntent and
     * onNewIntent read back.
     */
    public static void startFrom(Context context, String userId, String username) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("userid", userId);
        intent.putExtra("nickname", username);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mUserId = intent.getStringExtra("userid");
        mUserName = intent.getStringExtra("nickname");
    }

    /**
     * When a new intent reaches a running instance, the peer is replaced and newChat reloads the
     * whole screen for it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mUserId = intent.getStringExtra("userid");
        mUserName = intent.getStringExtra("nickname");
        newChat();
    }

    /**
     * The activity stays subscribed to EventBus from before super.onCreate until onDestroy
     * unregisters it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * initList has to run before newChat, because newChat clears mMessages and notifies mAdapter,
     * both of which initList creates.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        txtPic = getResources().getString(R.string.Xmpp_txt_2);
        txtAudio = getResources().getString(R.string.Xmpp_txt_3);
        tip1 = getResources().getString(R.string.Chat_txt_2);
        tip2 = getResources().getString(R.string.Chat_txt_3);
        tip3 = getResources().getString(R.string.Chat_txt_4);
        tip4 = getResources().getString(R.string.Chat_txt_5);
        tip5 = getResources().getString(R.string.Chat_txt_6);
        pullView.setNeedFooter(false);
        pullView.setNeedHeader(false);
        initList();
        newChat();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_detail = (ImageView) findViewById(R.id.iv_detail);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_voice = (TextView) findViewById(R.id.tv_voice);
        et_input = (EditText) findViewById(R.id.et_input);
        iv_voice = (ImageView) findViewById(R.id.iv_voice);
        iv_input = (ImageView) findViewById(R.id.iv_input);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_choose = (ImageView) findViewById(R.id.iv_choose);
        iv_take = (ImageView) findViewById(R.id.iv_take);
        moreLL = (LinearLayout) findViewById(R.id.moreLL);
        recordview = (VoiceRecordView) findViewById(R.id.recordview);
        pullView = (PullLayout) findViewById(R.id.pullView);
        rv_list = (MyRecyclerView) findViewById(R.id.rv_list);
        parentLL = (LinearLayout) findViewById(R.id.parentLL);
    }

    /**
     * Wires the click, layout, pull, recording, touch and playback listeners; the touch listener
     * drives recordview and the record listener turns a finished recording into a voice message.
     */
    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        iv_detail.setOnClickListener(this);
        iv_voice.setOnClickListener(this);
        iv_input.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_take.setOnClickListener(this);
        iv_choose.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        parentLL.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the layout's bottom edge moves up, the list jumps to its last row so the
                // newest message stays in view.
                if (bottom < oldBottom) {//底部变小
                    rv_list.scrollToPositionWithOffset(mMessages.size() - 1, 0);
                }
            }
        });
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullLayout) {
                // A pull loads the next older page before firstId.
                queryChatFromDB();
            }
        });
        recordview.setListener(new VoiceRecordView.RecordListener() {
            @Override
            public void onRecordStart() {
                tv_voice.setText(tip2);
            }

            @Override
            public void onFailed() {
                tv_voice.setText(tip1);
            }

            @Override
            public void onCancel() {
                tv_voice.setText(tip1);
            }

            @Override
            public void onRecordFinish(String path, long interval) {
                tv_voice.setText(tip1);
                // Recordings under 500 ms are dropped with a toast: 320 ms shows tip5, 1200 ms is
                // sent.
                if (interval < 500) {
                    showToastShort(tip5);
                } else {
                    sendVoice(path, interval);
                }
            }
        });
        tv_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //上滑超过150取消录音
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        // Each press records into a new file in the chat directory named by the
                        // current time in milliseconds.
                        recordview.startRecord(StoragePaths.chatDir + DateUtil.currentTimeMillis() + ".mp3");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Y grows downward, so downY - moveY is how far the finger has moved up;
                        // only the tip text changes while moving.
                        float moveY = event.getY();
                        if (downY - moveY > 150) {
                            recordview.setTipText(tip4);
                        } else {
                            recordview.setTipText(tip3);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        recordview.cancelRecord();
                        break;
                    case MotionEvent.ACTION_UP: {
                        float upY = event.getY();
                        // Example: down at 400 and up at 220 gives 180, so the recording is
                        // cancelled; up at 300 gives 100, so it stops and reaches onRecordFinish.
                        if (downY - upY > 150) {
                            recordview.cancelRecord();
                        } else {
                            recordview.stopRecord();
                        }
                        break;
                    }
                }
                // Consuming every event keeps the move and up events coming to this button during
                // a press.
                return true;
            }
        });
        // The player is a shared instance, so onDestroy clears this listener again; onStop and
        // onComplete do the same reset.
        VoicePlayer.getInstance().setListener(new VoicePlayer.PlayListener() {
            @Override
            public void onStart() {
                if (animationHolder != null) {
                    if (animationHolder.animIcon != null) {
                        animationHolder.animIcon.setVisibility(View.VISIBLE);
                    }
                    if (animationHolder.voiceIcon != null) {
                        animationHolder.voiceIcon.setVisibility(View.GONE);
                    }
                }
                if (animationDrawable != null) {
                    animationDrawable.start();
                }
            }

            @Override
            public void onStop() {
                if (animationDrawable != null) {
                    animationDrawable.stop();
                    // Rewinding to frame 0 leaves the animated icon on its first frame for the
                    // next play.
                    animationDrawable.selectDrawable(0);
                    animationDrawable = null;
                }
                if (animationHolder != null) {
                    if (animationHolder.animIcon != null) {
                        animationHolder.animIcon.setVisibility(View.GONE);
                    }
                    if (animationHolder.voiceIcon != null) {
                        animationHolder.voiceIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onComplete() {
                if (animationDrawable != null) {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                    animationDrawable = null;
                }
                if (animationHolder != null) {
                    if (animationHolder.animIcon != null) {
                        animationHolder.animIcon.setVisibility(View.GONE);
                    }
                    if (animationHolder.voiceIcon != null) {
                        animationHolder.voiceIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Voice mode and the camera go through ChatMediaHelper for their permissions; the gallery uses
     * request code 5 and the camera code 6, both handled in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_detail:
                UserInfoActivity.startFrom(this, mUserId);
                break;
            case R.id.iv_voice:
                ChatMediaHelper.requestAudioPermission(this);
                break;
            case R.id.iv_input:
                inputMode();
                break;
            case R.id.tv_send:
                sendText();
                break;
            case R.id.iv_more:
                // Toggles the panel that holds the camera and gallery buttons.
                if (moreLL.getVisibility() == View.VISIBLE) {
                    moreLL.setVisibility(View.GONE);
                } else {
                    moreLL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_take:
                ChatMediaHelper.requestCameraPermission(this);
                break;
            case R.id.iv_choose:
                PhotoUtil.choosePhoto(this, 5);
                break;
        }
    }

    @Override
    protected void onPause() {
        // Playback stops whenever the activity leaves the foreground.
        VoicePlayer.getInstance().stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detaches from the shared player and EventBus first, so no callback reaches the activity
        // while the rest is torn down.
        VoicePlayer.getInstance().setListener((VoicePlayer.PlayListener) null);
        EventBus.getDefault().unregister(this);
        clearItemListener();
        if (mExecutorService != null) {
            // shutdownNow also interrupts tasks that are already running, such as a pending upload
            // or send.
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        if (mChatManager != null) {
            mChatManager.removeChatListener(mChatManagerListener);
        }
        if (mChat != null) {
            mChat.close();
        }
        super.onDestroy();
    }

    /**
     * Resets every per-peer state for the current mUserId and restarts loading; the progress shown
     * here is dismissed by onUserInfoChange, which then loads the first history page.
     */
    private void newChat() {
        // With firstId at its maximum and lastId at its minimum, the next history query starts
        // from the newest rows and no row counts as already seen.
        firstId = Long.MAX_VALUE;
        lastId = Long.MIN_VALUE;
        // The previous peer's conversation is not this one's; the next message finds or makes it.
        mConversation = null;
        // Shows the name from the intent until the user detail response may replace it.
        tv_name.setText(mUserName);
        inputMode();
        showProgress();
        getUserInfo();
        // Replaces the XMPP chat so later sends go to the new peer.
        createChat();
        mMessages.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the text field and the voice toggle and hides the hold-to-talk button.
     */
    private void inputMode() {
        iv_voice.setVisibility(View.VISIBLE);
        iv_input.setVisibility(View.INVISIBLE);
        et_input.setVisibility(View.VISIBLE);
        tv_voice.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the hold-to-talk button in place of the text field; the annotation ties it to the
     * record-audio permission.
     */
    @NeedsPermission("android.permission.RECORD_AUDIO")
    public void voiceMode() {
        iv_voice.setVisibility(View.INVISIBLE);
        iv_input.setVisibility(View.VISIBLE);
        et_input.setVisibility(View.INVISIBLE);
        tv_voice.setVisibility(View.VISIBLE);
    }

    /**
     * Names the photo by the current time in the chat directory and keeps the path in mTakePhoto,
     * which onActivityResult sends for request code 6.
     */
    @NeedsPermission("android.permission.CAMERA")
    public void takeCamera() {
        mTakePhoto = StoragePaths.chatDir + DateUtil.currentTimeMillis() + ".jpg";
        PhotoUtil.takePhoto(this, new File(mTakePhoto), 6);
    }

    /**
     * Fetches the peer's details; on a response with api_code "200" it updates the name and avatar
     * fields, and in every path, including failure and a response that fails to parse, it posts
     * userInfoData.
     */
    private void getUserInfo() {
        String url = ApiUrls.mainHostResolved + "w11/users/detail/" + mUserId + "?";
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                EventBus.getDefault().post(userInfoData);
            }

            @Override
            public void onSuccess(final String result) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Gson g = new Gson();
                            User user = g.fromJson(result, User.class);
                            // Any other code leaves the name and avatar from the intent and the
                            // database in use.
                            if (user.getApi_code().equals("200")) {
                                mUserName = user.nickname;
                                mAvatarUpdate = user.update_avatar_time;
                                mRemoteAvatar = ApiUrls.getAvatarUrl(mUserId, mAvatarUpdate);
                            }
                        } catch (Exception e) {

                        }
                        EventBus.getDefault().post(userInfoData);
                    }
                };
                // The runnable is run directly on the callback's thread; the subscriber is
                // declared for the main thread, so EventBus moves delivery there.
                run.run();
            }
        });
    }

    /**
     * The adapter gets the mMessages list itself, so adding to it and notifying is enough to show
     * rows.
     */
    private void initList() {
        mMessages = new ArrayList<>();
        mAdapter = new ChatAdapter(this, mMessages);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter);
    }

    /**
     * Loads up to pageNum rows before firstId on a worker thread and prepends them; for example, a
     * first page of ids 86 to 100 sorted by time gives firstId 86, lastId 100 and scrollPosition
     * 14, so the newest row is brought to the top.
     */
    private void queryChatFromDB() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<ChatTable> list = (ArrayList<ChatTable>) getChatDao().getChatsBefore(mUserId, firstId, pageNum);
                // No rows leaves scrollPosition at -1, and chatListData is still posted so the
                // pull refresh finishes.
                if (list == null || list.size() == 0) {
                    scrollPosition = -1;
                } else {
                    // The page is sorted by time before firstId and lastId are taken from its
                    // ends.
                    sortMessages(list);
                    firstId = list.get(0).id;
                    ChatTable c = list.get(list.size() - 1);
                    // An older page never moves lastId back, nor the preview to an older message.
                    if (c.id > lastId) {
                        lastId = c.id;
                        upDateConversation(c);
                    }
                    // The last row of the new page is the one just above the rows already shown,
                    // so scrolling to it keeps the reading position after the prepend.
                    scrollPosition = list.size() - 1;
                }

                // The page joins the list on the main thread, where the adapter reads it.
                rv_list.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            mMessages.addAll(0, list);
                        }
                        EventBus.getDefault().post(chatListData);
                    }
                });
            }
        });
    }

    /**
     * Sorts by time, oldest first, in place and returns the same list; equal times keep their
     * query order because Collections.sort is stable.
     */
    private ArrayList<ChatTable> sortMessages(ArrayList<ChatTable> list) {
        Collections.sort(list, new MessageTimeComparator());
        return list;
    }

    /**
     * Loads rows after lastId on a worker thread and appends them; when none come back, nothing is
     * posted.
     */
    private void queryNewFromDB() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ChatTable> list = (ArrayList<ChatTable>) getChatDao().getChatsAfter(mUserId, lastId);
                if (list == null || list.size() == 0) {

                } else {
                    // Takes the last row in the order the DAO returns, moves lastId to it and
                    // makes it the conversation preview.
                    ChatTable c = list.get(list.size() - 1);
                    lastId = c.id;
                    upDateConversation(c);
                    rv_list.post(new Runnable() {
                        @Override
                        public void run() {
                            mMessages.addAll(list);
                            EventBus.getDefault().post(chatNewListData);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads this peer's conversation, or inserts an empty one to get an id, then overwrites its
     * preview, peer details and unread count from row c and saves it.
     */
    private void upDateConversation(ChatTable c) {
        mConversation = getConversationDao().getByRemoteId(mUserId);
        if (mConversation == null) {
            mConversation = new Conversation();
            mConversation.id = getConversationDao().insert(mConversation);//先插入再更新
        }

        mConversation.remoteavatar = getRemoteAvatar(c);
        mConversation.remotename = getRemoteName(c);
        mConversation.remoteid = mUserId;
        // The unread count is reset because the chat with this peer is open.
        mConversation.unreadcount = 0;
        mConversation.type = c.type;
        mConversation.time = c.time;
        mConversation.file = c.file;
        mConversation.latlng = c.latlng;
        mConversation.text = c.text;
        getConversationDao().update(mConversation);
    }


    /**
     * Both DAOs are fetched once from the user database and cached.
     */
    private ChatDao getChatDao() {
        if (mChatDao == null) {
            mChatDao = App.getApp().getUserDB().getChatDao();
        }
        return mChatDao;
    }

    private ConversationDao getConversationDao() {
        if (mConversationDao == null) {
            mConversationDao = App.getApp().getUserDB().getConversationDao();
        }
        return mConversationDao;
    }

    /**
     * Prefers the avatar URL from the user detail response and falls back to the one stored in row
     * c.
     */
    private String getRemoteAvatar(ChatTable c) {
        if (TextUtils.isEmpty(mRemoteAvatar)) {
            return c.remoteavatar;
        }
        return mRemoteAvatar;
    }

    /**
     * Falls back to the default avatar URL with no update time and stores it in mRemoteAvatar, so
     * from then on getRemoteAvatar(ChatTable) returns it too.
     */
    private String getRemoteAvatar() {
        if (TextUtils.isEmpty(mRemoteAvatar)) {
            mRemoteAvatar = ApiUrls.getAvatarUrl(mUserId, null);
        }
        return mRemoteAvatar;
    }

    /**
     * Prefers the current name over the one stored in row c.
     */
    private String getRemoteName(ChatTable c) {
        if (TextUtils.isEmpty(mUserName)) {
            return c.remotename;
        }
        return mUserName;
    }

    /**
     * Detaches the listener from the previous manager and closes the previous chat before building
     * one for mUserId at the IM host; with no connection it returns without creating a new chat.
     */
    private void createChat() {
        XMPPConnection connection;
        if (mChatManager != null) {
            mChatManager.removeChatListener(mChatManagerListener);
        }
        if (mChat != null) {
            mChat.close();
        }
        connection = App.getApp().getXmppConnection();
        if (connection == null) {
            return;
        }
        mChatManager = ChatManager.getInstanceFor(connection);
        mChatManager.addChatListener(mChatManagerListener);
        // Smack reports this chat to the listener as created locally, which is how mChat gets set.
        mChatManager.createChat(JidCreate.entityBareFromOrThrowUnchecked(mUserId + "@" + ApiUrls.imHostResolved));
    }


    /**
     * Chats opened by incoming messages are ignored, so mChat only ever holds the chat this
     * activity created.
     */
    private ChatManagerListener mChatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            if (createdLocally) {
                mChat = chat;
            }
        }
    };

    /**
     * Uploads the file in a blocking POST, so callers run it on the worker pool; it returns the
     * parsed response only when api_code is "200", and null when there is no response, the body
     * can't be read or parsed, or any other code comes back.
     */
    private UpLoadFileResponse upLoadFile(String filePath) {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.setAction("message_upload");
        param.addParam("token", App.getApp().getUserInfo().token);
        param.addFile("file", new File(filePath));
        String url = ApiUrls.mainHostResolved + "iumobile/apis/index.php?";
        Response res = HttpClient.getInstance().postSync(url, param, new HttpCallback());
        if (res == null) {
            return null;
        }
        String result = null;
        try {
            result = res.body().string();
        } catch (IOException e) {

        }
        UpLoadFileResponse response = null;
        if (res != null) {
            try {
                Gson g = new Gson();
                response = g.fromJson(result, UpLoadFileResponse.class);
                if (response.getApi_code().equals("200")) {
                    return response;
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * The first history page is loaded only after the user detail request ends, so stored rows are
     * shown with the fresher name and avatar when those arrived.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfoData data) {
        dismissProgress();
        tv_name.setText(mUserName);
        queryChatFromDB();
    }

    /**
     * Stops the pull spinner, redraws, and scrolls to the row the worker chose.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatListChange(ChatListData data) {
        pullView.finishRefresh();
        mAdapter.notifyDataSetChanged();
        if (scrollPosition >= 0) {
            rv_list.scrollToPositionWithOffset(scrollPosition, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatListChange(ChatNewListData data) {
        mAdapter.notifyDataSetChanged();
        // Follows the end only when the user is within two rows of it: with 40 rows and row 37
        // last visible, 39 - 37 = 2 scrolls; with row 30 last visible, 9 does not.
        if (mMessages.size() - 1 - rv_list.getLastVisiblePosition() <= 2) {
            rv_list.scrollToPositionWithOffset(mMessages.size() - 1, 0);
        }
    }

    /**
     * Runs on the main thread and only schedules a database read. Messages from other peers are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewXmppMessage(NewXmppMessageEvent event) {
        if (mUserId.equals(event.remoteid)) {
            queryNewFromDB();
        }
    }

    /**
     * A received file for this peer redraws every row, since any of them may show it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileReceived(FileReceiveEvent event) {
        if (event.userid.equals(mUserId)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Proceeds with the request straight away, without showing a rationale.
     */
    @OnShowRationale("android.permission.RECORD_AUDIO")
    public void showAudioPermissionTip(PermissionRequest request) {
        request.proceed();
    }

    /**
     * A single denial and a permanent denial both end in the same toast.
     */
    @OnPermissionDenied("android.permission.RECORD_AUDIO")
    public void onAudioPermissionRefuse() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
    }

    @OnNeverAskAgain("android.permission.RECORD_AUDIO")
    public void onAudioPermissionNeverAsk() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
    }

    @OnShowRationale("android.permission.CAMERA")
    public void showCameraPermissionTip(PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied("android.permission.CAMERA")
    public void onCameraPermissionRefuse() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
    }

    @OnNeverAskAgain("android.permission.CAMERA")
    public void onCameraPermissionNeverAsk() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
    }

    /**
     * Results are forwarded to ChatMediaHelper, which issued the requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChatMediaHelper.onPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * Binds the parts every row has: avatar, time label and resend mark, plus the shared click
     * listener on the resend view.
     */
    private void showCommon(ChatViewHolder holder, int position, ChatTable item) {
        if (item.issend) {
            // Own messages use the logged-in user's avatar; received ones use the peer avatar
            // rules of getRemoteAvatar(item).
            ImageLoader.loadResized(this, holder.avatar, 100, 100, ApiUrls.getAvatarUrl(App.getApp().getUserInfo().userid, App.getApp().getUserInfo().update_avatar_time));
        } else {
            ImageLoader.loadResized(this, holder.avatar, 100, 100, getRemoteAvatar(item));
        }
        if (needShowTime(position)) {
            holder.time.setText(DateUtil.formatTime(item.time, "MM-dd HH:mm"));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so rows keep the same height.
            holder.time.setVisibility(View.INVISIBLE);
        }
        if (item.success) {
            holder.resend.setVisibility(View.INVISIBLE);
        } else {
            holder.resend.setVisibility(View.VISIBLE);
        }
        // The resend mark shows only for rows whose send failed, and a click on it goes to
        // resendMessage.
        holder.resend.setOnClickListener(addItemListener(item.id, item, holder));
    }

    private void showTxt(ChatViewHolder holder, int position, ChatTable item) {
        holder.text.setText(item.text);
    }

    /**
     * A tap on the bubble opens the picture large through the row's shared listener.
     */
    private void showPic(ChatViewHolder holder, int position, ChatTable item) {
        ImageLoader.loadImage(this, holder.pic, item.file);
        holder.bubble.setOnClickListener(addItemListener(item.id, item, holder));
    }

    private void showVoice(ChatViewHolder holder, int position, ChatTable item) {
        // Milliseconds are truncated to whole seconds: 2750 shows 2".
        int second = (int) (item.interval / 1000);
        holder.interval.setText(second + "\"");
        holder.bubble.setOnClickListener(addItemListener(item.id, item, holder));
    }

    /**
     * Click handler for one message row, keyed by the views' ids: the bubble opens a picture or
     * plays a voice clip, and the resend view sends again.
     */
    private class ItemClickListener implements View.OnClickListener {
        private ChatTable table;
        private ChatViewHolder holder;

        public ItemClickListener(ChatTable item, ChatViewHolder holder) {
            this.table = item;
            this.holder = holder;
        }

        /**
         * Recycled rows are rebound to new holders, so the listener is pointed at the holder
         * currently on screen.
         */
        public void setHolder(ChatViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bubbleLL:
                    if (table.type == 1) {
                        LargePicActivity.startFrom(ChatActivity.this, table.file);
                    } else if (table.type == 2) {
                        // Before a new clip starts, the previous animation is reset and the
                        // previous row gets its static icon back.
                        if (animationDrawable != null) {//停止正在播放的
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                        }
                        if (animationHolder != null) {
                            animationHolder.animIcon.setVisibility(View.GONE);
                            animationHolder.voiceIcon.setVisibility(View.VISIBLE);
                        }

                        // The drawable is cast to AnimationDrawable, so the voice layouts'
                        // animated icon has to hold one.
                        animationDrawable = (AnimationDrawable) holder.animIcon.getDrawable();
                        animationHolder = holder;
                        VoicePlayer.getInstance().play(table.file);
                    }
                    break;
                case R.id.v_resend:
                    resendMessage(table);
                    break;
            }
        }
    }

    /**
     * Returns the listener for a message id, creating it on first use; later calls only update its
     * holder, so the first item passed for an id is the one it keeps.
     */
    private ItemClickListener addItemListener(long id, ChatTable item, ChatViewHolder holder) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener listener = mUserInfoListeners.get(id);
        if (listener == null) {
            listener = new ItemClickListener(item, holder);
            mUserInfoListeners.put(id, listener);
        } else {
            listener.setHolder(holder);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }

    /**
     * A time label shows on the first row and on any row more than 15 minutes from the previous
     * one; integer division truncates, so a gap of 15 min 59 s gives 15 and no label, while 16 min
     * shows one.
     */
    private boolean needShowTime(int position) {
        if (position == 0) {
            return true;
        }
        ChatTable before = mMessages.get(position - 1);
        long diff = mMessages.get(position).time - before.time;
        long minute = Math.abs(diff / 1000 / 60);
        return minute > 15;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target path across activity recreation.
        outState.putString("take_photo_path", mTakePhoto);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mTakePhoto = savedInstanceState.getString("take_photo_path", mTakePhoto);
    }

    /**
     * Only results with RESULT_OK are sent: code 5 is a gallery pick resolved from its content URI
     * to a path, code 6 is the camera photo at mTakePhoto.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    sendPic(PhotoUtil.getPath(this, data.getData()));
                    break;
                case 6:
                    sendPic(mTakePhoto);
                    break;
            }
        }
    }

    /**
     * Orders rows by time, oldest first; it is a raw Comparator, so anything passed in is cast to
     * ChatTable.
     */
    private class MessageTimeComparator implements Comparator {
        @Override
        public int compare(Object o, Object t1) {
            ChatTable left = (ChatTable) o;
            ChatTable right = (ChatTable) t1;
            return compareTime(left, right);
        }

        public int compareTime(ChatTable left, ChatTable right) {
            long lt = left.time;
            long rt = right.time;
            if (lt > rt) {
                return 1;
            } else if (lt < rt) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Maps each row to one of six layouts: sent rows use view types 0 to 2 and received rows 3 to
     * 5, for message types 0 text, 1 picture and 2 voice; any other message type falls back to the
     * text layout, so a received type 7 gets view type 3.
     */
    private class ChatAdapter extends BaseAdapter {

        public ChatAdapter(Context context, ArrayList<ChatTable> list) {
            super(context, list);
        }

        @Override
        public int getItemViewType(int position) {
            ChatTable message = (ChatTable) getItem(position);
            if (message.issend) {//发送
                if (message.type == 0) {
                    return 0;
                } else if (message.type == 1) {
                    return 1;
                } else if (message.type == 2) {
                    return 2;
                } else {
                    return 0;
                }
            } else {//接收
                if (message.type == 0) {
                    return 3;
                } else if (message.type == 1) {
                    return 4;
                } else if (message.type == 2) {
                    return 5;
                } else {
                    return 3;
                }
            }
        }

        /**
         * getItemViewType yields only 0 to 5, so each call here inflates a layout.
         */
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_txt, parent, false);
            } else if (viewType == 1) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_pic, parent, false);
            } else if (viewType == 2) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_chat_right_voice, parent, false);
            } else if (viewType == 3) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_txt, parent, false);
            } else if (viewType == 4) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_pic, parent, false);
            } else if (viewType == 5) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_chat_left_voice, parent, false);
            }
            return null;
        }

        /**
         * One holder class serves all six layouts; findViewById gives null for views a layout
         * lacks.
         */
        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new ChatViewHolder(view);
        }

        /**
         * Binds the common parts first, then the part for the message type; other types get only
         * the common part.
         */
        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ChatViewHolder holder = (ChatViewHolder) viewHolder;
            ChatTable item = (ChatTable) getItem(position);
            showCommon(holder, position, item);
            if (item.type == 0) {
                showTxt(holder, position, item);
            } else if (item.type == 1) {
                showPic(holder, position, item);
            } else if (item.type == 2) {
                showVoice(holder, position, item);
            }
        }

    }

    private class ChatViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView time;
        private View resend;
        private TextView text;
        private ImageView pic;
        private TextView interval;
        private View bubble;
        private ImageView voiceIcon;
        private ImageView animIcon;

        public ChatViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.iv_avatar);
            time = (TextView) v.findViewById(R.id.tv_time);
            resend = v.findViewById(R.id.v_resend);
            text = (TextView) v.findViewById(R.id.tv_text);
            pic = (ImageView) v.findViewById(R.id.iv_pic);
            interval = (TextView) v.findViewById(R.id.tv_interval);
            voiceIcon = (ImageView) v.findViewById(R.id.iv_voice);
            animIcon = (ImageView) v.findViewById(R.id.iv_anim);
            bubble = v.findViewById(R.id.bubbleLL);
        }
    }

    /**
     * Pictures are type 1 and carry no duration.
     */
    private void sendPic(String path) {
        sendFile(1, path, 0);
    }

    /**
     * Voice clips are type 2 and carry their recorded length in milliseconds.
     */
    private void sendVoice(String path, long interval) {
        sendFile(2, path, interval);
    }

    /**
     * Empty input is ignored; otherwise the field is cleared at once on the main thread and the
     * text is copied into a final local for the worker task.
     */
    private void sendText() {
        mSendTxt = et_input.getText().toString();
        if (TextUtils.isEmpty(mSendTxt)) {
            return;
        }

        et_input.setText("");
        final String text = mSendTxt;
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                ChatTable c = new ChatTable();
                c.type = 0;
                c.remotename = mUserName;
                c.remoteid = mUserId;
                c.remoteavatar = getRemoteAvatar();
                c.time = DateUtil.currentTimeMillis();
                c.issend = true;
                c.text = text;
                // The row starts as successful so it appears without a resend mark while the send
                // is in progress.
                c.success = true;

                // After newChat mConversation is null; updating from this row loads or creates the
                // conversation so the row can carry its id.
                if (mConversation == null) {
                    upDateConversation(c);
                }
                c.conversation_id = mConversation.id;
                // Recording the inserted id as lastId keeps the next new-arrival query from
                // loading this row again.
                lastId = c.id = getChatDao().insert(c);
                // The row is shown before the network send, so a slow send doesn't delay it.
                rv_list.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessages.add(c);
                        EventBus.getDefault().post(chatNewListData);
                    }
                });
                // The send result is written back to the stored row, and the second event redraws
                // it with or without the resend mark.
                c.success = sendXmppTxt(text);
                getChatDao().update(c);

                EventBus.getDefault().post(chatNewListData);
                upDateConversation(c);
            }
        });


    }

    /**
     * Builds a message with the text as body and the sender's avatar time and nickname in a
     * SenderInfoExtension; any exception while sending counts as failure.
     */
    private boolean sendXmppTxt(String text) {
        Message mes = new Message();
        mes.addBody("", text);
        SenderInfoExtension extension = new SenderInfoExtension();
        extension.setAvatar(App.getApp().getUserInfo().update_avatar_time);
        extension.setName(App.getApp().getUserInfo().nickname);
        mes.addExtension(extension);
        boolean success = true;
        try {
            mChat.sendMessage(mes);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Stores and shows the file row as sendText does, then uploads and sends on the same worker
     * thread; pictures and voice get their preview text as the row's text.
     */
    private void sendFile(final int type, final String file, final long interval) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                ChatTable c = new ChatTable();
                c.type = type;
                c.remotename = mUserName;
                c.remoteid = mUserId;
                c.remoteavatar = getRemoteAvatar();
                c.time = DateUtil.currentTimeMillis();
                c.issend = true;
                c.interval = interval;
                c.file = file;
                switch (type) {
                    case 1:
                        c.text = txtPic;
                        break;
                    case 2:
                        c.text = txtAudio;
                        break;
                }

                c.success = true;

                if (mConversation == null) {
                    upDateConversation(c);
                }
                c.conversation_id = mConversation.id;
                lastId = c.id = getChatDao().insert(c);
                rv_list.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessages.add(c);
                        EventBus.getDefault().post(chatNewListData);
                    }
                });
                c.success = sendXmppFile(file, type, interval);
                getChatDao().update(c);

                EventBus.getDefault().post(chatNewListData);
                upDateConversation(c);
            }
        });
    }

    /**
     * Uploads first and only after a successful upload sends a message with no body, carrying the
     * sender extension and a file extension with the type, duration and uploaded file's URL; it
     * returns false when the upload or the send fails.
     */
    private boolean sendXmppFile(String filePath, int type, long interval) {
        UpLoadFileResponse response = upLoadFile(filePath);
        boolean success = false;
        if (response != null) {
            Message mes = new Message();
            SenderInfoExtension extension = new SenderInfoExtension();
            extension.setAvatar(App.getApp().getUserInfo().update_avatar_time);
            extension.setName(App.getApp().getUserInfo().nickname);
            mes.addExtension(extension);

            FileMessageExtension file = new FileMessageExtension();
            file.setFileType(type);
            file.setTime(interval);
            file.setFileName(response.url);
            mes.addExtension(file);
            try {
                mChat.sendMessage(mes);
                success = true;
            } catch (Exception e) {

            }
        }
        return success;
    }

    /**
     * Sends a failed row again on the worker pool and writes the new result into the same row
     * object, so the list shows it on the next redraw; pictures and voice are uploaded again from
     * their stored local path, and other types do nothing.
     */
    private void resendMessage(final ChatTable item) {
        switch (item.type) {
            case 0:
                if (mExecutorService == null) {
                    mExecutorService = Executors.newCachedThreadPool();
                }
                mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Each task sends the row it was started for.
                        item.success = sendXmppTxt(item.text);
                        getChatDao().update(item);
                        EventBus.getDefault().post(chatNewListData);
                    }
                });
                break;
            case 2:
            case 1:
                if (mExecutorService == null) {
                    mExecutorService = Executors.newCachedThreadPool();
                }
                mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        item.success = sendXmppFile(item.file, item.type, item.interval);
                        getChatDao().update(item);
                        EventBus.getDefault().post(chatNewListData);
                    }
                });
                break;

        }
    }


}
