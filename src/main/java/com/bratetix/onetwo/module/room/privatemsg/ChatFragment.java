/*
 * Runs a one-to-one chat screen with a single remote user. It loads that user's stored messages
 * from the local database page by page and shows them in a RecyclerView, with one row layout per
 * direction and message type. It sends new text, picture and voice messages over an XMPP chat.
 * Every send first stores the row as succeeded and shows it, then tries the network and writes
 * back the real outcome, so failed rows gain a resend button. Database work, uploads and sends run
 * on a lazily made thread pool, and the UI is refreshed by EventBus subscribers that run on the
 * main thread. Setup runs in order: newChat, the user info request, onUserInfoChange, then the
 * first database page; a global layout listener keeps the input bar in step with the soft
 * keyboard.
 */
package com.bratetix.onetwo.module.room.privatemsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.db.message.ChatDao;
import com.bratetix.onetwo.db.message.ChatTable;
import com.bratetix.onetwo.db.message.Conversation;
import com.bratetix.onetwo.db.message.ConversationDao;
import com.bratetix.onetwo.module.message.chat.ChatListData;
import com.bratetix.onetwo.module.message.chat.ChatNewListData;
import com.bratetix.onetwo.module.message.chat.UserInfoData;
import com.bratetix.onetwo.module.message.event.FileReceiveEvent;
import com.bratetix.onetwo.module.message.event.NewXmppMessageEvent;
import com.bratetix.onetwo.module.message.extension.FileMessageExtension;
import com.bratetix.onetwo.module.message.extension.SenderInfoExtension;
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
import lib.util.DateUtil;
import lib.util.DisplayUtil;
import lib.util.SystemUtil;
import lib.util.VoicePlayer;
import lib.util.PhotoUtil;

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
 * Annotated for PermissionsDispatcher, which routes voiceMode and takeCamera through
 * ChatPermissions so they run only once RECORD_AUDIO or CAMERA is granted; the
 * fragment also listens to global layout passes of parentLL to track the keyboard.
 */
@RuntimePermissions
public class ChatFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private ImageView iv_back;
    private TextView tv_name;
    private TextView tv_send;
    private TextView tv_voice;
    private EditText et_input;
    private ImageView iv_voice;
    private ImageView iv_input;
    private ImageView iv_more;
    private ImageView iv_choose;
    private ImageView iv_take;
    private LinearLayout moreLL;
    private VoiceRecordView recordview;
    private PullLayout pullView;
    private MyRecyclerView rv_list;
    private LinearLayout parentLL;
    private TextView tv_input;
    private LinearLayout editLL;
    /**
     * Optional host callback; the back button does nothing while it is unset.
     */
    private BackListener listener;

    /**
     * Remote user's id; it keys the database queries, the conversation row, the XMPP address and
     * the event filters, so the bundle must carry it before setup runs.
     */
    private String mUserId;
    /**
     * Starts as the bundle nickname and is replaced by the server nickname once user info loads;
     * it is also stored as the remote name on sent rows.
     */
    private String mUserName;
    /**
     * Labels loaded in afterOnCreate: tip1 is the idle voice button text, tip2 the text while
     * recording, tip3 and tip4 the record view hints for holding still and for sliding up to
     * cancel, and tip5 the too-short toast.
     */
    private String tip1;
    private String tip2;
    private String tip3;
    private String tip4;
    private String tip5;
    /**
     * Y of the finger when the voice button was pressed; later moves and the release are measured
     * against it.
     */
    private float downY;
    /**
     * Layout params of parentLL, fetched on the first layout pass and changed in place afterwards.
     */
    private RelativeLayout.LayoutParams parentLayoutParams;

    /**
     * Starts true, so the first layout pass with no keyboard hides the edit bar; onGlobalLayout
     * acts only when the keyboard state disagrees with this flag.
     */
    private boolean isEditShow = true;
    /**
     * Reused on every layout pass to receive the visible window frame.
     */
    private Rect inputRect = new Rect();

    /**
     * Id of the oldest loaded row, used for paging back; newChat seeds it with Long.MAX_VALUE, so
     * the first getChatsBefore call passes the largest possible id.
     */
    private long firstId;
    /**
     * Id used as the lower bound by queryNewFromDB; newChat seeds it with Long.MIN_VALUE.
     */
    private long lastId;
    private String mAvatarUpdate = "";
    /**
     * Remote avatar URL. It stays empty until user info arrives or getRemoteAvatar() fills in a
     * default, and while it is empty the avatar stored on each message is used instead.
     */
    private String mRemoteAvatar = "";
    /**
     * Conversation row for this user, loaded or created by upDateConversation; the send paths need
     * it for conversation_id.
     */
    private Conversation mConversation;
    /**
     * Reused event instance; subscribers never read its content, so only its type selects
     * onUserInfoChange.
     */
    private UserInfoData userInfoData = new UserInfoData();
    /**
     * Rows fetched per page of older history.
     */
    private int pageNum = 15;
    /**
     * Row to scroll to after a history page loads; -1 means the page was empty and the list stays
     * put.
     */
    private int scrollPosition = -1;
    /**
     * chatListData leads to a full refresh that also ends the pull, and chatNewListData to a
     * refresh that follows the bottom of the list.
     */
    private ChatListData chatListData = new ChatListData();
    private ChatNewListData chatNewListData = new ChatNewListData();

    private ConversationDao mConversationDao;
    private ChatDao mChatDao;
    /**
     * Created by whichever background task needs it first and shut down in onDestroy.
     */
    private ExecutorService mExecutorService;

    private MessageAdapter mAdapter;
    /**
     * Backing list of the adapter, kept in ascending time order: older pages are inserted at the
     * front and new rows are appended at the end.
     */
    private ArrayList<ChatTable> mMessages;

    /**
     * Chat manager of the XMPP connection; it is null if there was no connection when createChat
     * ran.
     */
    private ChatManager mChatManager;
    /**
     * Set by mChatManagerListener, not from the createChat return value; if no chat was made, the
     * send methods throw inside their try and report false.
     */
    private Chat mChat;

    /**
     * Keeps only chats created on this side, so a chat opened by the remote user does not replace
     * mChat.
     */
    private ChatManagerListener mChatManagerListener = new ChatManagerListener() {
        @Override
        public void chatCreated(Chat chat, boolean createdLocally) {
            if (createdLocally) {
                mChat = chat;
            }
        }
    };

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_chat);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTakePhoto = savedInstanceState.getString("take_photo_path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("take_photo_path", mTakePhoto);
    }

    /**
     * Reads the remote user id and nickname; most of the screen depends on the userid key being
     * present.
     */
    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        mUserId = bundle.getString("userid");
        mUserName = bundle.getString("nickname");
    }

    /**
     * Strings are loaded first because the voice button and the send paths read them; initList
     * must run before newChat, which clears mMessages and notifies mAdapter.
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

    /**
     * Starts the edit bar at twice the navigation bar height above the bottom; onGlobalLayout
     * later replaces this margin with the keyboard height.
     */
    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        setEditLLBottom(DisplayUtil.getNavigationBarHeight(getContext()) * 2);
    }

    /**
     * Changes the existing RelativeLayout params and sets them back so the new margin takes
     * effect.
     */
    private void setEditLLBottom(int bottommargin) {
        RelativeLayout.LayoutParams editlp = (RelativeLayout.LayoutParams) editLL.getLayoutParams();
        editlp.bottomMargin = bottommargin;
        editLL.setLayoutParams(editlp);
    }

    /**
     * INVISIBLE hides the bar but keeps its space in the layout; the flag lets onGlobalLayout act
     * only on real changes.
     */
    private void hideEdit() {
        editLL.setVisibility(View.INVISIBLE);
        isEditShow = false;
    }

    /**
     * Showing the edit bar also folds away the more panel.
     */
    private void showEdit() {
        editLL.setVisibility(View.VISIBLE);
        isEditShow = true;
        if (moreLL.getVisibility() == View.VISIBLE) {
            moreLL.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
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
        tv_input = (TextView) findViewById(R.id.tv_input);
        editLL = (LinearLayout) findViewById(R.id.editLL);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        iv_voice.setOnClickListener(this);
        iv_input.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        iv_take.setOnClickListener(this);
        iv_choose.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        tv_input.setOnClickListener(this);
        // When parentLL's bottom moves up, as it does when the keyboard opens, the list jumps to
        // the last message so it stays in view.
        parentLL.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    rv_list.scrollToPositionWithOffset(mMessages.size() - 1, 0);
                }
            }
        });
        // Pulling the list loads the next page of older rows from the database.
        pullView.setPullListener(new PullLayout.OnPullListener() {
            @Override
            public void onRefresh(PullLayout pullToRefreshLayout) {
                queryChatFromDB();// 按下是加载前 15条数据
            }
        });
        // Every recorder outcome restores the idle label tip1; only a finished recording can be
        // sent.
        recordview.setListener(new VoiceRecordView.RecordListener() {
            @Override
            public void onRecordStart() {
                tv_voice.setText(tip2);
            }

            @Override
            public void onFailed() {
                showToastShort(getResources().getString(R.string.Chat_tip_1));
                tv_voice.setText(tip1);
            }

            @Override
            public void onCancel() {
                tv_voice.setText(tip1);
            }

            @Override
            public void onRecordFinish(String filepath, long time) {
                tv_voice.setText(tip1);
                // Recordings shorter than 500 are dropped with the tip5 toast. This is the same
                // unit that showVoice divides by 1000 for seconds, so 400 is rejected and 1200 is
                // sent and shown as 1".
                if (time < 500) {
                    showToastShort(tip5);
                    return;
                }
                sendVoice(filepath, time);
            }
        });
        // Press-and-hold recording: pressing starts a file in StoragePaths.chatDir named by the
        // current time, and the release either sends or cancels depending on how far the finger
        // slid up.
        tv_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        recordview.startRecord(StoragePaths.chatDir + DateUtil.currentTimeMillis() + ".mp3");
                        break;
                    case MotionEvent.ACTION_UP:
                        float moveY = event.getY();
                        // A slide up of more than 150 pixels cancels. For example, pressed at
                        // y=800 and released at y=600 gives 200 and cancels; released at y=700
                        // gives 100 and stops normally.
                        if (downY - moveY > 150) {
                            recordview.cancelRecord();
                        } else {
                            recordview.stopRecord();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY2 = event.getY();
                        // While the finger moves, the same 150 pixel rule only switches the hint
                        // between tip3 and tip4.
                        if (downY - moveY2 > 150) {
                            recordview.setTipText(tip4);
                        } else {
                            recordview.setTipText(tip3);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        recordview.cancelRecord();
                        break;
                }
                // Returning true keeps this view receiving the move and up events after the down.
                return true;
            }
        });
        // The player callbacks toggle the row that ItemClickListener chose last: during playback
        // the animated image replaces the static voice icon; on stop or completion the drawable
        // returns to its first frame and the row is restored.
        VoicePlayer.getInstance().setListener(new VoicePlayer.PlayListener() {
            @Override
            public void onStart() {
                if (animationHolder != null) {
                    if (animationHolder.animView != null) {
                        animationHolder.animView.setVisibility(View.VISIBLE);
                    }
                    if (animationHolder.voiceView != null) {
                        animationHolder.voiceView.setVisibility(View.GONE);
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
                    animationDrawable.selectDrawable(0);
                    // Clearing the reference makes a second stop or completion callback skip the
                    // drawable.
                    animationDrawable = null;
                }
                if (animationHolder != null) {
                    if (animationHolder.animView != null) {
                        animationHolder.animView.setVisibility(View.GONE);
                    }
                    if (animationHolder.voiceView != null) {
                        animationHolder.voiceView.setVisibility(View.VISIBLE);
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
                    if (animationHolder.animView != null) {
                        animationHolder.animView.setVisibility(View.GONE);
                    }
                    if (animationHolder.voiceView != null) {
                        animationHolder.voiceView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // From here on, this fragment's onGlobalLayout tracks the keyboard.
        parentLL.getViewTreeObserver().addOnGlobalLayoutListener(this);
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // tv_input mirrors the edit text, so the collapsed input line shows the draft.
            @Override
            public void afterTextChanged(Editable s) {
                tv_input.setText(et_input.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                if (listener != null) {
                    listener.onBackClick();
                }
                break;
            case R.id.iv_voice:
                // Voice mode goes through the permissions dispatcher, which calls voiceMode only
                // when RECORD_AUDIO is granted and otherwise ends in one of the audio permission
                // handlers below.
                ChatPermissions.startVoiceMode(ChatFragment.this);
                break;
            case R.id.iv_input:
                inputMode();
                break;
            // After sending, hiding the keyboard and dropping focus lead onGlobalLayout to hide
            // the edit bar again.
            case R.id.tv_send:
                sendText();
                SystemUtil.hideSoftInput(et_input);
                et_input.clearFocus();
                break;
            case R.id.iv_take:
                // The camera also goes through a permission check; takeCamera then uses request
                // code 6.
                ChatPermissions.startCamera(ChatFragment.this);
                break;
            case R.id.iv_choose:
                // Request code 5 matches the gallery branch of onActivityResult.
                PhotoUtil.choosePhoto(this, 5);
                break;

            case R.id.iv_more:
                if (moreLL.getVisibility() == View.VISIBLE) {
                    moreLL.setVisibility(View.GONE);
                } else {
                    moreLL.setVisibility(View.VISIBLE);
                }
                break;
            // Tapping the placeholder focuses the real edit text and opens the keyboard; the
            // layout pass that follows shows the edit bar.
            case R.id.tv_input:
                et_input.requestFocus();
                SystemUtil.showSoftInput(et_input);
                break;
        }
    }

    /**
     * Measures the keyboard as the screen height minus the bottom of the visible frame, and counts
     * it as open when this exceeds a fifth of the screen. With a 2000 px screen and a visible
     * bottom of 1200, 800 > 400, so the edit bar and parentLL are both lifted by 800. With a
     * visible bottom of 1900, 100 is below the limit, so the bar is hidden and parentLL drops back
     * to margin 0.
     */
    @Override
    public void onGlobalLayout() {
        try {
            parentLL.getWindowVisibleDisplayFrame(inputRect);
            int screenheight = DisplayUtil.getDisplayMetrics(getContext()).heightPixels;
            int rootInvisibleHeight = screenheight - inputRect.bottom;

            if (parentLayoutParams == null) {
                parentLayoutParams = (RelativeLayout.LayoutParams) parentLL.getLayoutParams();
            }
            if (Math.abs(rootInvisibleHeight) > screenheight / 5) {
                // 弹起
                if (!isEditShow) {
                    setEditLLBottom(rootInvisibleHeight);
                    showEdit();
                    parentLayoutParams.bottomMargin = rootInvisibleHeight;
                }

            } else {
                // 收起
                if (isEditShow) {
                    hideEdit();
                    parentLayoutParams.bottomMargin = 0;
                }
            }
            // The params are set back on every pass, even when neither branch changed them.
            parentLL.setLayoutParams(parentLayoutParams);
        } catch (Exception e) {

        }
    }

    /**
     * Detaches the shared VoicePlayer listener first, since its callbacks touch this fragment's
     * views. It then drops the item listeners, stops the pool, and removes the chat listener
     * before closing the chat.
     */
    @Override
    public void onDestroy() {
        VoicePlayer.getInstance().setListener((VoicePlayer.PlayListener) null);
        EventBus.getDefault().unregister(this);
        clearItemListener();
        if (mExecutorService != null) {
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


    @Override
    public void onPause() {
        // Playback stops whenever the screen leaves the foreground.
        VoicePlayer.getInstance().stop();
        super.onPause();
    }

    /**
     * Resets the paging ids and the list, then waits on user info. The progress shown here is
     * dismissed in onUserInfoChange, which also loads the first database page, so history appears
     * only after the user info request ends, whether it succeeded or failed.
     */
    private void newChat() {
        firstId = Long.MAX_VALUE;
        lastId = Long.MIN_VALUE;
        tv_name.setText(mUserName);
        inputMode();
        showProgress();
        getUserInfo();
        createChat();
        mMessages.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Text mode shows the voice toggle and the text placeholder and hides the hold-to-talk button
     * and the back-to-text toggle; voiceMode is the exact inverse.
     */
    private void inputMode() {
        iv_voice.setVisibility(View.VISIBLE);
        iv_input.setVisibility(View.INVISIBLE);
        tv_input.setVisibility(View.VISIBLE);
        tv_voice.setVisibility(View.INVISIBLE);
    }

    @NeedsPermission("android.permission.RECORD_AUDIO")
    public void voiceMode() {
        iv_voice.setVisibility(View.INVISIBLE);
        iv_input.setVisibility(View.VISIBLE);
        tv_input.setVisibility(View.INVISIBLE);
        tv_voice.setVisibility(View.VISIBLE);
    }

    private String mTakePhoto;

    /**
     * The path is kept in mTakePhoto because the camera result for request code 6 is handled by
     * reading this field.
     */
    @NeedsPermission("android.permission.CAMERA")
    public void takeCamera() {
        mTakePhoto = StoragePaths.chatDir + DateUtil.currentTimeMillis() + ".jpg";
        PhotoUtil.takePhoto(this, new File(mTakePhoto), 6);
    }

    /**
     * Both callbacks end with the same call, so the UserInfoData subscriber runs either way. On
     * success with api_code 200, the nickname and avatar URL are replaced first; a parse error
     * keeps the earlier values.
     */
    private void getUserInfo() {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/users/detail/" + mUserId + "?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                EventBus.getDefault().post(userInfoData);
            }

            @Override
            public void onSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    User info = gson.fromJson(json, User.class);
                    if (info.getApi_code().equals("200")) {
                        mUserName = info.nickname;
                        mAvatarUpdate = info.update_avatar_time;
                        mRemoteAvatar = ApiUrls.getAvatarUrl(mUserId, mAvatarUpdate);
                    }
                } catch (Exception e) {

                }
                EventBus.getDefault().post(userInfoData);
            }
        });
    }

    /**
     * The adapter and the fragment share one ArrayList, so later edits to mMessages need only a
     * notify call.
     */
    private void initList() {
        mMessages = new ArrayList<>();
        mAdapter = new MessageAdapter(getActivity(), mMessages);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
    }

    /**
     * Runs on the pool. It fetches up to pageNum rows before firstId, sorts them by time, moves
     * firstId to the oldest, and only when the newest of the page is newer than lastId moves lastId
     * to it and records it as the conversation preview; the main thread puts the page in front of mMessages. When 15 rows come back they
     * take indexes 0 to 14 and scrollPosition becomes 14; an empty result sets -1.
     */
    private void queryChatFromDB() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<ChatTable> chats = (ArrayList<ChatTable>) getChatDao().getChatsBefore(mUserId, firstId, pageNum);
                if (chats == null || chats.size() == 0) {
                    scrollPosition = -1;
                } else {
                    chats = sortMessages(chats);
                    firstId = chats.get(0).id;
                    ChatTable chat = chats.get(chats.size() - 1);
                    if (chat.id > lastId) {
                        lastId = chat.id;
                        upDateConversation(chat);
                    }
                    scrollPosition = chats.size() - 1;
                }
                final ArrayList<ChatTable> page = chats;
                // The page joins the list on the main thread, where the adapter reads it.
                rv_list.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page != null) {
                            mMessages.addAll(0, page);
                        }
                        EventBus.getDefault().post(chatListData);
                    }
                });
            }
        });
    }

    /**
     * Sorts in place by time, oldest first, and returns the same list.
     */
    private ArrayList<ChatTable> sortMessages(ArrayList<ChatTable> chats) {
        Collections.sort(chats, new TimeComparator());
        return chats;
    }

    /**
     * Main-thread step after the user info request: it updates the title and starts the first
     * history load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfoData event) {
        dismissProgress();
        tv_name.setText(mUserName);
        queryChatFromDB();
    }

    /**
     * Also ends the pull refresh; it scrolls only when the last history page had rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatListChange(ChatListData event) {
        pullView.finishRefresh();
        mAdapter.notifyDataSetChanged();
        if (scrollPosition >= 0) {
            rv_list.scrollToPositionWithOffset(scrollPosition, 0); //滚动到顶部
        }
    }

    /**
     * Follows the conversation only when the reader is near the end. With 20 rows and row 18 last
     * visible, the distance is 1 and the list jumps to row 19; with row 10 last visible, the
     * distance is 9 and the position is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatListChange(ChatNewListData event) {
        mAdapter.notifyDataSetChanged();
        int needScrollDistance = mMessages.size() - 1 - rv_list.getLastVisiblePosition();
        if (needScrollDistance <= 2) {// 当前屏幕是在最后面的屏幕
            rv_list.scrollToPositionWithOffset(mMessages.size() - 1, 0);
        }
    }

    /**
     * Runs on the pool. It reads rows newer than lastId, appends them in the order the DAO returns
     * them, advances lastId and refreshes the conversation preview; nothing is signalled when
     * there are no rows.
     */
    private void queryNewFromDB() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ChatTable> chats = (ArrayList<ChatTable>) getChatDao().getChatsAfter(mUserId, lastId);
                if (chats != null && chats.size() != 0) {
                    ChatTable chat = chats.get(chats.size() - 1);
                    lastId = chat.id;
                    upDateConversation(chat);
                    rv_list.post(new Runnable() {
                        @Override
                        public void run() {
                            mMessages.addAll(chats);
                            EventBus.getDefault().post(chatNewListData);
                        }
                    });
                }
            }
        });

    }

    /**
     * Gets or creates the conversation row for mUserId. A missing row is inserted blank only to
     * get its id, then every field is filled from the message and written with update. Each call
     * also sets unreadcount to 0.
     */
    private void upDateConversation(ChatTable message) {
        mConversation = getConversationDao().getByRemoteId(mUserId);
        if (mConversation == null) {
            mConversation = new Conversation();
            long id = getConversationDao().insert(mConversation);
            mConversation.id = id;
        }
        mConversation.remoteavatar = getRemoteAvatar(message);
        mConversation.remotename = getRemoteName(message);
        mConversation.remoteid = mUserId;
        mConversation.unreadcount = 0;
        mConversation.type = message.type;
        mConversation.time = message.time;
        mConversation.file = message.file;
        mConversation.latlng = message.latlng;
        mConversation.text = message.text;
        getConversationDao().update(mConversation);
    }

    /**
     * Both DAOs come from the current user's database and are fetched once, on whichever thread
     * first needs them.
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
     * Prefers the avatar URL from user info and falls back to the one stored on the message.
     */
    private String getRemoteAvatar(ChatTable message) {
        if (TextUtils.isEmpty(mRemoteAvatar)) {
            return message.remoteavatar;
        }
        return mRemoteAvatar;
    }

    /**
     * Builds a default avatar URL with a null update time when none is known, and caches it, so
     * later calls to getRemoteAvatar(message) also return it.
     */
    private String getRemoteAvatar() {
        if (TextUtils.isEmpty(mRemoteAvatar)) {
            mRemoteAvatar = ApiUrls.getAvatarUrl(mUserId, null);
        }
        return mRemoteAvatar;
    }

    /**
     * The name from the bundle or the server wins over the one stored on the message.
     */
    private String getRemoteName(ChatTable message) {
        if (TextUtils.isEmpty(mUserName)) {
            return message.remotename;
        }
        return mUserName;
    }

    /**
     * Drops any earlier chat and its listener, then opens a chat with the address
     * mUserId@imHostResolved. With no XMPP connection it returns early, and mChat keeps its
     * earlier value, closed or null.
     */
    private void createChat() {
        if (mChatManager != null) {
            mChatManager.removeChatListener(mChatManagerListener);
        }
        if (mChat != null) {
            mChat.close();
        }
        XMPPConnection connection = App.getApp().getXmppConnection();
        if (connection == null) {
            return;
        }
        mChatManager = ChatManager.getInstanceFor(connection);
        mChatManager.addChatListener(mChatManagerListener);
        mChatManager.createChat(JidCreate.entityBareFromOrThrowUnchecked(mUserId + "@" + ApiUrls.imHostResolved));
    }

    /**
     * Blocking upload of one file to the message_upload action with the user's token; its only
     * caller is sendXmppFile on the pool. It returns the parsed response only when api_code is
     * 200, and null for a missing response, a read error or a parse error.
     */
    private UpLoadFileResponse upLoadFile(String filepath) {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.setAction("message_upload");
        param.addParam("token", App.getApp().getUserInfo().token);
        param.addFile("file", new File(filepath));

        Response response = HttpClient.getInstance().postSync(ApiUrls.mainHostResolved + "iumobile/apis/index.php?", param, new HttpCallback());

        if (response != null) {
            String text = null;
            try {
                text = response.body().string();
            } catch (IOException e) {
            }
            if (response != null) {
                try {
                    Gson gson = new Gson();
                    UpLoadFileResponse info = gson.fromJson(text, UpLoadFileResponse.class);
                    if (info.getApi_code().equals("200")) {
                        return info;
                    }
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    /**
     * Runs on the main thread; only events for this remote user trigger a read of the rows
     * after lastId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewXmppMessage(NewXmppMessageEvent event) {
        if (mUserId.equals(event.remoteid)) {
            queryNewFromDB();
        }
    }

    /**
     * Rebinds every row when the event names this user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileReceived(FileReceiveEvent event) {
        if (event.userid.equals(mUserId)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The rationale handler shows nothing itself and only calls request.proceed().
     */
    @OnShowRationale("android.permission.RECORD_AUDIO")
    public void showAudioPermissionTip(final PermissionRequest request) {
        request.proceed();
    }

    /**
     * Refusal and never-ask-again both give the same toast and leave text mode in place.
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
    public void showCameraPermissionTip(final PermissionRequest request) {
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
     * Forwarding the result here is what lets the dispatcher call voiceMode, takeCamera or the
     * refusal handlers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChatPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Binds what every row shares: the user's own avatar on sent rows, the remote avatar on
     * received ones, the time header when needShowTime allows it, and the resend button on rows
     * whose send failed. The resend click uses the per-message listener, which checks the clicked
     * view id.
     */
    private void showCommon(ChatFragment.MessageHolder holder, int position, ChatTable message) {
        if (message.issend) {
            ImageLoader.loadResized(this, holder.avatarView, 100, 100, ApiUrls.getAvatarUrl(App.getApp().getUserInfo().userid, App.getApp().getUserInfo().update_avatar_time));
        } else {
            ImageLoader.loadResized(this, holder.avatarView, 100, 100, getRemoteAvatar(message));
        }

        if (needShowTime(position)) {
            holder.timeView.setText(DateUtil.formatTime(message.time, "MM-dd HH:mm"));
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.INVISIBLE);
        }
        if (message.success) {
            holder.resendView.setVisibility(View.INVISIBLE);
        } else {
            holder.resendView.setVisibility(View.VISIBLE);
        }
        holder.resendView.setOnClickListener(addItemListener(message.id, message, holder));
    }

    private void showTxt(ChatFragment.MessageHolder holder, int position, ChatTable message) {
        holder.textView.setText(message.text);
    }

    private void showPic(ChatFragment.MessageHolder holder, int position, ChatTable message) {
        // The bubble, not the picture view, carries the click, which ItemClickListener handles by
        // its bubbleLL id.
        ImageLoader.loadImage(this, holder.picView, message.file);
        holder.bubbleView.setOnClickListener(addItemListener(message.id, message, holder));
    }

    private void showVoice(ChatFragment.MessageHolder holder, int position, ChatTable message) {
        // interval is divided by 1000 and truncated, so 3500 shows as 3".
        int time = (int) (message.interval / 1000);
        holder.intervalView.setText(time + "\"");
        holder.bubbleView.setOnClickListener(addItemListener(message.id, message, holder));
    }

    /**
     * One click listener per message id, reused across rebinds, so each listener keeps the message
     * it was made for.
     */
    private HashMap<Long, ChatFragment.ItemClickListener> mUserInfoListeners;

    /**
     * On a rebind, the stored listener is pointed at the holder now showing the message, because
     * RecyclerView reuses holders for other positions.
     */
    private ChatFragment.ItemClickListener addItemListener(long id, ChatTable item, ChatFragment.MessageHolder holder) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ChatFragment.ItemClickListener listener = mUserInfoListeners.get(id);
        if (listener == null) {
            listener = new ChatFragment.ItemClickListener(item, holder);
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
     * The first row always shows its time; other rows only when more than 15 whole minutes have
     * passed since the row above. The gap is divided down to minutes before abs, so 16 minutes
     * shows, while 15 minutes 59 seconds becomes 15 and stays hidden.
     */
    private boolean needShowTime(int position) {
        if (position == 0) {
            return true;
        }
        long pretime = mMessages.get(position - 1).time;
        long curtime = mMessages.get(position).time;
        long showDelta = 15;
        long deltaMinute = Math.abs((curtime - pretime) / 1000 / 60);
        return deltaMinute > showDelta;
    }

    /**
     * Click handler tied to one message; one instance serves the resend button and the bubble, and
     * the clicked view id decides what runs.
     */
    private class ItemClickListener implements View.OnClickListener {

        private ChatTable table;
        private ChatFragment.MessageHolder holder;

        public ItemClickListener(ChatTable item, ChatFragment.MessageHolder holder) {
            this.table = item;
            this.holder = holder;
        }

        public void setHolder(ChatFragment.MessageHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.v_resend:
                    resendMessage(table);
                    break;
                case R.id.bubbleLL:
                    // Type 1 is a picture and opens full size; type 2 is voice and plays.
                    if (table.type == 1) {
                        LargePicActivity.startFrom(getActivity(), table.file);
                    } else if (table.type == 2) {
                        // Before playing, any other voice row still animating is reset to its
                        // first frame and static icon, so only one row animates at a time.
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                        }
                        if (animationHolder != null) {
                            animationHolder.animView.setVisibility(View.GONE);
                            animationHolder.voiceView.setVisibility(View.VISIBLE);
                        }
                        // The row's drawable and holder are stored for the VoicePlayer callbacks,
                        // which start and stop the animation.
                        animationDrawable = (AnimationDrawable) holder.animView.getDrawable();
                        animationHolder = holder;
                        VoicePlayer.getInstance().play(table.file);
                    }
                    break;
            }
        }
    }

    /**
     * Shared by ItemClickListener and the VoicePlayer callbacks; both fields describe the voice
     * row tapped last.
     */
    private AnimationDrawable animationDrawable;
    private MessageHolder animationHolder;


    /**
     * Holds every view any row layout may have; views missing from a layout stay null, and binding
     * touches only those its row type uses.
     */
    private class MessageHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView timeView;
        public View resendView;
        public TextView textView;
        public ImageView picView;
        public TextView intervalView;
        public ImageView voiceView;
        public ImageView animView;
        public View bubbleView;

        public MessageHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            resendView = itemView.findViewById(R.id.v_resend);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            intervalView = (TextView) itemView.findViewById(R.id.tv_interval);
            voiceView = (ImageView) itemView.findViewById(R.id.iv_voice);
            animView = (ImageView) itemView.findViewById(R.id.iv_anim);
            bubbleView = itemView.findViewById(R.id.bubbleLL);
        }
    }

    /**
     * Adapter over mMessages with six row layouts, chosen by direction and message type.
     */
    private class MessageAdapter extends BaseAdapter {

        public MessageAdapter(Context context, ArrayList<ChatTable> datas) {
            super(context, datas);
        }

        /**
         * Sent rows map types 0, 1 and 2 to view types 0, 1 and 2, and received rows map them to
         * 3, 4 and 5. Unknown types fall back to a text row: 0 if sent, 3 if received. For
         * example, a received type 2 gives 5 and a sent type 7 gives 0.
         */
        @Override
        public int getItemViewType(int position) {
            ChatTable msg = (ChatTable) getItem(position);
            if (msg.issend) {
                if (msg.type == 0) {
                    return 0;
                } else if (msg.type == 1) {
                    return 1;
                } else if (msg.type == 2) {
                    return 2;
                }
            } else {
                if (msg.type == 0) {
                    return 3;
                } else if (msg.type == 1) {
                    return 4;
                } else if (msg.type == 2) {
                    return 5;
                }
                return 3;
            }
            return 0;
        }

        /**
         * Right-hand layouts are for sent rows and left-hand ones for received rows; the null
         * return is not reached, because getItemViewType yields only 0 to 5.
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

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return newViewHolder(parent, itemView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMessageView((MessageHolder) holder, position);
        }

        protected ChatFragment.MessageHolder newViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new ChatFragment.MessageHolder(itemView);
        }

        /**
         * showCommon runs first for every row; a row of an unknown type gets only the common part.
         */
        protected void bindMessageView(ChatFragment.MessageHolder holder, int position) {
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

    /**
     * Only RESULT_OK is handled: code 5 carries a gallery URI that is turned into a path, and code
     * 6 reuses the path set in takeCamera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 5:
                    sendPic(PhotoUtil.getPath(getActivity(), data.getData()));
                    break;
                case 6:
                    sendPic(mTakePhoto);
                    break;
            }
        }
    }

    /**
     * Pictures are file type 1 with no duration.
     */
    private void sendPic(String file) {
        sendFile(1, file, 0);
    }

    /**
     * Voice messages are file type 2 and carry the recorded duration.
     */
    private void sendVoice(String file, long time) {
        sendFile(2, file, time);
    }

    /**
     * Preview texts stored as the text of picture and voice rows, which upDateConversation copies
     * into the conversation.
     */
    private String txtPic;
    private String txtAudio;
    /**
     * Text being sent; each send task takes its own copy, which it passes to sendXmppTxt.
     */
    private String mSendTxt;

    /**
     * Empty input is ignored. The box is cleared at once on the main thread and the rest runs on
     * the pool: the row is stored as succeeded, appended and shown, then sent, then saved again
     * with the real result and used as the conversation preview.
     */
    private void sendText() {
        mSendTxt = et_input.getText().toString();
        if (TextUtils.isEmpty(mSendTxt)) {
            return;
        }
        et_input.setText("");
        final String sendTxt = mSendTxt;
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                ChatTable message = new ChatTable();
                message.type = 0;
                message.remotename = mUserName;
                message.remoteid = mUserId;
                message.remoteavatar = getRemoteAvatar();
                message.time = DateUtil.currentTimeMillis();
                message.issend = true;
                message.text = sendTxt;
                message.success = true;
                // The row needs a conversation id, so the first send to a new user creates the
                // conversation here before the insert.
                if (mConversation == null) {
                    upDateConversation(message);
                }
                message.conversation_id = mConversation.id;
                message.id = getChatDao().insert(message);
                lastId = Math.max(lastId, message.id);
                rv_list.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessages.add(message);
                        EventBus.getDefault().post(chatNewListData);
                    }
                });

                // A failed send sets success to false; the refresh that follows makes the
                // resend button appear.
                message.success = sendXmppTxt(sendTxt);

                getChatDao().update(message);
                EventBus.getDefault().post(chatNewListData);
                upDateConversation(message);
            }
        });
    }

    /**
     * Sends the text with the sender's name and avatar update time attached as a
     * SenderInfoExtension; any exception, including one from a missing chat, yields false.
     */
    private boolean sendXmppTxt(String text) {
        Message msg = new Message();
        msg.addBody("", text);
        SenderInfoExtension extension = new SenderInfoExtension();
        extension.setAvatar(App.getApp().getUserInfo().update_avatar_time);
        extension.setName(App.getApp().getUserInfo().nickname);
        msg.addExtension(extension);
        try {
            mChat.sendMessage(msg);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Same flow as sendText, but the row keeps the local file path and duration and uses the
     * preview text for its type; the upload and send happen in sendXmppFile.
     */
    private void sendFile(int type, String file, long time) {
        final int sendType = type;
        final String sendPath = file;
        final long sendInterval = time;
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                ChatTable message = new ChatTable();
                message.type = sendType;
                message.remotename = mUserName;
                message.remoteid = mUserId;
                message.remoteavatar = getRemoteAvatar();
                message.time = DateUtil.currentTimeMillis();
                message.issend = true;
                message.interval = sendInterval;
                message.file = sendPath;
                switch (sendType) {
                    case 1:
                        message.text = txtPic;
                        break;
                    case 2:
                        message.text = txtAudio;
                        break;
                }
                message.success = true;
                if (mConversation == null) {
                    upDateConversation(message);
                }
                message.conversation_id = mConversation.id;
                message.id = getChatDao().insert(message);
                lastId = Math.max(lastId, message.id);
                rv_list.post(new Runnable() {
                    @Override
                    public void run() {
                        mMessages.add(message);
                        EventBus.getDefault().post(chatNewListData);
                    }
                });

                message.success = sendXmppFile(sendPath, sendInterval, sendType);

                getChatDao().update(message);
                EventBus.getDefault().post(chatNewListData);
                upDateConversation(message);
            }
        });
    }

    /**
     * Uploads the file first and sends only when the upload returned a response. The message
     * carries the sender extension and a file extension with the type, the duration and the
     * uploaded URL; an upload failure or a send error returns false.
     */
    private boolean sendXmppFile(String filePath, long interval, int type) {
        UpLoadFileResponse response = upLoadFile(filePath);// 上传文件
        boolean issuccess = false;
        if (response != null) {
            Message msg = new Message();
            SenderInfoExtension avatar = new SenderInfoExtension();
            avatar.setAvatar(App.getApp().getUserInfo().update_avatar_time);
            avatar.setName(App.getApp().getUserInfo().nickname);
            msg.addExtension(avatar);

            FileMessageExtension extension = new FileMessageExtension();
            extension.setFileType(type);
            extension.setTime(interval);
            extension.setFileName(response.url);
            msg.addExtension(extension);

            try {
                mChat.sendMessage(msg);
                issuccess = true;
            } catch (Exception e) {
                issuccess = false;
            }
        }

        return issuccess;
    }

    /**
     * Resends a failed row in place without making a new one. The row's text or file data are
     * passed to the send methods, and the outcome is written back to the
     * same row. Types other than 0, 1 and 2 are ignored.
     */
    private void resendMessage(ChatTable item) {
        final ChatTable operateChat = item;
        switch (item.type) {
            case 0:
                if (mExecutorService == null) {
                    mExecutorService = Executors.newCachedThreadPool();
                }
                mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        operateChat.success = sendXmppTxt(operateChat.text);

                        getChatDao().update(operateChat);
                        EventBus.getDefault().post(chatNewListData);
                    }
                });
                break;
            case 1:
            case 2:
                if (mExecutorService == null) {
                    mExecutorService = Executors.newCachedThreadPool();
                }
                mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        operateChat.success = sendXmppFile(operateChat.file, operateChat.interval, operateChat.type);
                        getChatDao().update(operateChat);
                        EventBus.getDefault().post(chatNewListData);
                    }
                });
                break;

        }
    }

    public void setListener(BackListener listener) {
        this.listener = listener;
    }

    public interface BackListener {
        public void onBackClick();
    }

    /**
     * Orders rows by time, oldest first. Comparing instead of subtracting avoids overflow of the
     * long difference, and equal times return 0, so the stable Collections.sort keeps the database
     * order for them.
     */
    private class TimeComparator implements Comparator {
        public int compare(Object msg1, Object msg2) {

            return compareTime((ChatTable) msg1, (ChatTable) msg2);
        }

        public int compareTime(ChatTable msg1, ChatTable msg2) {

            long time1 = msg1.time;
            long time2 = msg2.time;

            return time1 > time2 ? 1 : (time1 < time2 ? -1 : 0);
        }
    }
}
