package com.bratetix.onetwo.module.room;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.live.entity.AlertInfo;
import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.KickOutInfo;
import com.bratetix.live.entity.PublicMsg;
import com.bratetix.live.entity.SANInfo;
import com.bratetix.live.entity.SFMInfo;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.SKKInfo;
import com.bratetix.live.entity.SYSInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.personal.balance.MyBalanceActivity;
import com.bratetix.onetwo.module.room.base.ViewerActivity;
import com.bratetix.onetwo.module.room.extra.CutoffDialog;
import com.bratetix.onetwo.module.room.extra.DeviceErrorDialog;
import com.bratetix.onetwo.module.room.extra.DialogData;
import com.bratetix.onetwo.module.room.extra.ForceCloseDialog;
import com.bratetix.onetwo.module.room.extra.GiftDialog;
import com.bratetix.onetwo.module.room.extra.KickOutDialog;
import com.bratetix.onetwo.module.room.extra.PayModeEndTipDialog;
import com.bratetix.onetwo.module.room.extra.PayModeInTipDialog;
import com.bratetix.onetwo.module.room.extra.RtmpErrorDialog;
import com.bratetix.onetwo.module.room.extra.SocketErrorDialog;
import com.bratetix.onetwo.module.room.guanli.black.BlackListFragment;
import com.bratetix.onetwo.module.room.guibin.GuiBinListFragment;
import com.bratetix.onetwo.module.room.privatemsg.ChatFragment;
import com.bratetix.onetwo.module.room.privatemsg.PrivateMsgFragment;
import com.bratetix.onetwo.module.room.shouhu.kaitong.KaiShouHuActivity;
import com.bratetix.onetwo.module.room.userinfo.AddZhuBoTagActivity;
import com.bratetix.onetwo.module.room.userinfo.UserCardFragment;
import com.bratetix.onetwo.module.room.viewer.ViewFunctionDialog;
import com.bratetix.onetwo.module.room.viewer.WanApplyDialog;
import com.bratetix.onetwo.module.room.viewer.WanListFragment;
import com.bratetix.onetwo.module.room.viewer.finished.FinishedFragment;
import com.bratetix.onetwo.pojo.login.User;
import com.bratetix.onetwo.pojo.room.LiveRoomResponse;
import com.bratetix.onetwo.pojo.shop.Gift;
import com.bratetix.onetwo.pojo.wan.WanItem;
import com.bratetix.onetwo.widget.fragment.FaHongBaoFragment;
import com.bratetix.onetwo.widget.view.AvatarView;
import com.bratetix.onetwo.widget.view.FloatAdvFL;
import com.bratetix.onetwo.widget.view.roommsg.RoomMsgRL;
import com.google.gson.Gson;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.recyclerview.LinearLayoutManager;

/**
 * The viewer's room, entered by room number from the live lists, profiles, posts and the game
 * lobby: the anchor's stream (KSY player), the room's message stream, chat, hearts, gifts, red
 * packets, and the room's panels (user card, private messages, VIP guests, paid plays, ban list).
 * A post's video (videopath) only plays here.
 */
public class WatchLiveActivity extends ViewerActivity implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener, RoomMsgRL.RoomMsgListener,
        UserCardFragment.UserCardListener {
    private KSYTextureView videoView;
    private ImageView iv_close;
    private TextView tv_haoma;
    private TextView tv_status;
    private AvatarView avatarView;
    private TextView tv_name;
    private TextView tv_viewercount;
    private TextView tv_follow;
    private TextView tv_guibin;
    private TextView tv_pop;
    private TextView tv_guard;
    private FloatAdvFL floatAdvFL;
    private RoomMsgRL roomMsgRL;
    private ImageView iv_giftanim;
    private View inputLL;
    private EditText et_input;
    private View giftLL;
    private RecyclerView rv_gifts;
    private TextView tv_balance;

    private Fragment mPanel;
    private final ArrayList<Gift> mGifts = new ArrayList<>();
    /** Who gifts and @-messages go to; the anchor unless picked on a user card. */
    private String mGiftTo;
    private String mAtName = "ALL";
    private boolean videoOn = true;
    private boolean giftMusicOn = true;
    private boolean animateOn = true;

    /**
     * A non-null intent keeps its extras (roomnumber, mode2, videopath, pwdentry) and is only
     * retargeted.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, WatchLiveActivity.class);
        } else {
            intent.setClass(context, WatchLiveActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_watch_live);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        videoView = (KSYTextureView) findViewById(R.id.videoView);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_haoma = (TextView) findViewById(R.id.tv_haoma);
        tv_status = (TextView) findViewById(R.id.tv_status);
        avatarView = (AvatarView) findViewById(R.id.avatarView);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_viewercount = (TextView) findViewById(R.id.tv_viewercount);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        tv_guibin = (TextView) findViewById(R.id.tv_guibin);
        tv_pop = (TextView) findViewById(R.id.tv_pop);
        tv_guard = (TextView) findViewById(R.id.tv_guard);
        floatAdvFL = (FloatAdvFL) findViewById(R.id.floatAdvFL);
        roomMsgRL = (RoomMsgRL) findViewById(R.id.roomMsgRL);
        iv_giftanim = (ImageView) findViewById(R.id.iv_giftanim);
        inputLL = findViewById(R.id.inputLL);
        et_input = (EditText) findViewById(R.id.et_input);
        giftLL = findViewById(R.id.giftLL);
        rv_gifts = (RecyclerView) findViewById(R.id.rv_gifts);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        for (int id : new int[]{R.id.iv_close, R.id.videoView, R.id.avatarView, R.id.tv_follow, R.id.tv_guibin, R.id.tv_guard,
                R.id.tv_chat, R.id.tv_send, R.id.tv_private, R.id.tv_more, R.id.tv_hb, R.id.tv_gift, R.id.tv_charge}) {
            findViewById(id).setOnClickListener(this);
        }
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnErrorListener(this);
        roomMsgRL.setListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        tv_haoma.setText(getResources().getString(R.string.PlayLive_room, mRoomNumber == null ? "" : mRoomNumber));
        rv_gifts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_gifts.setAdapter(new GiftAdapter());
        if (!TextUtils.isEmpty(mVideoPath)) {
            findViewById(R.id.bottomLL).setVisibility(View.GONE);
            play(mVideoPath);
            return;
        }
        if (App.getApp().getUserInfo() == null) {
            LoginActivity.startFrom(this, null);
            finish();
            return;
        }
        roomMsgRL.setRoomUerId("");
        roomMsgRL.register();
        tv_status.setText(R.string.PlayLive_connecting);
        enterRoom();
    }

    @Override
    protected void onRoomEntered(LiveRoomResponse.LiveRoom room) {
        mGiftTo = room.anchor.userid;
        roomMsgRL.setRoomUerId(room.anchor.userid);
        tv_name.setText(room.anchor.nickname);
        avatarView.setAvatarUrl(ApiUrls.getAvatarUrl(room.anchor.userid, room.anchor.update_avatar_time));
        tv_viewercount.setText(getString(R.string.WatchLive_viewers, room.viewers));
        tv_pop.setText(getString(R.string.WatchLive_pop, room.pop_num));
        tv_guibin.setText(getString(R.string.WatchLive_guibin, room.guibin_num));
        showFollow("1".equals(room.is_follow));
        floatAdvFL.setAdvList(room.advs);
        if (!"1".equals(room.live)) {
            showFinished(room.pop_num);
        } else if ("1".equals(room.paymode)) {
            PayModeInTipDialog tip = new PayModeInTipDialog(this);
            tip.setTip(getString(R.string.WatchLive_paytip, room.price));
            tip.setListener(new PayModeInTipDialog.OnPayModeTipListener() {
                @Override
                public void onConfirm() {
                    payToWatch();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
            tip.show();
        } else {
            startWatching();
        }
    }

    private void startWatching() {
        play(mRoom.stream);
        connectRoom();
        roomMsgRL.showRoomTip21();
    }

    private void play(String path) {
        tv_status.setVisibility(View.VISIBLE);
        tv_status.setText(R.string.PlayLive_connecting);
        videoView.reset();
        try {
            videoView.setDataSource(path);
            videoView.prepareAsync();
            videoView.start();
        } catch (Exception e) {
            onError(null, IMediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    /** A pay-per-time room: the price is charged once the viewer agrees; without the balance the show stays shut. */
    private void payToWatch() {
        roomRequest(mRoomNumber + "/paymode", null, new Runnable() {
            @Override
            public void run() {
                startWatching();
            }
        }, new Runnable() {
            @Override
            public void run() {
                PayModeEndTipDialog end = new PayModeEndTipDialog(WatchLiveActivity.this);
                end.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                end.show();
            }
        });
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        tv_status.setText(R.string.WatchLive_waiting);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            tv_status.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        tv_status.setVisibility(View.VISIBLE);
        tv_status.setText(R.string.WatchLive_failed);
        if (what == IMediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            new DialogData().postDeviceError();
            return true;
        }
        RtmpErrorDialog dialog = new RtmpErrorDialog(this);
        dialog.setListener(new RtmpErrorDialog.OnRtmpErrorListener() {
            @Override
            public void onConfirm() {
                replay();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.show();
        return true;
    }

    private void replay() {
        play(mRoom != null ? mRoom.stream : mVideoPath);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowDialog(DialogData data) {
        if (data.tag != 5) {
            return;
        }
        DeviceErrorDialog dialog = new DeviceErrorDialog(this);
        dialog.setListener(new DeviceErrorDialog.DeviceErrorListener() {
            @Override
            public void onConfirm() {
                replay();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onRoomMessage(String type, Object info, int count) {
        switch (type) {
            case "WELCOME":
                roomMsgRL.showWelcome((WelcomInfo) info);
                tv_viewercount.setText(getString(R.string.WatchLive_viewers, count));
                break;
            case "BYE":
                roomMsgRL.showBye((ByeInfo) info);
                tv_viewercount.setText(getString(R.string.WatchLive_viewers, count));
                break;
            case "PUB":
                roomMsgRL.showPublicMsg((PublicMsg) info);
                break;
            case "SKK":
                roomMsgRL.showHeartMsg((SKKInfo) info);
                break;
            case "SGG":
                roomMsgRL.showGiftMsg((SGGInfo) info);
                showGiftEffect(((SGGInfo) info).getGiftid());
                break;
            case "SYS":
                roomMsgRL.showSysMsg((SYSInfo) info);
                break;
            case "ALERT":
                roomMsgRL.showAlertMsg((AlertInfo) info);
                break;
            case "HBF":
                roomMsgRL.showHbfMsg((HBFInfo) info);
                break;
            case "SFM":
                roomMsgRL.showSfmMsg((SFMInfo) info);
                break;
            case "SAN":
                roomMsgRL.showSanMsg((SANInfo) info);
                break;
            case "KICKOUT":
                closeRoom();
                KickOutDialog kick = new KickOutDialog(this);
                kick.showInfo((KickOutInfo) info);
                kick.setListener(new KickOutDialog.KickOutListener() {
                    @Override
                    public void onDone() {
                        finish();
                    }
                });
                kick.show();
                break;
            case "CUTOFF":
                CutoffDialog cutoff = new CutoffDialog(this);
                cutoff.setListener(new CutoffDialog.CutoffListener() {
                    @Override
                    public void onCancelClick() {
                        finish();
                    }
                });
                cutoff.show();
                break;
            case "FORCECLOSE":
                closeRoom();
                ForceCloseDialog close = new ForceCloseDialog(this);
                close.setListener(new ForceCloseDialog.ForceCloseListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                close.show();
                break;
            case "END":
                closeRoom();
                showFinished(String.valueOf(count));
                break;
        }
    }

    @Override
    protected void onRoomClosed() {
        SocketErrorDialog dialog = new SocketErrorDialog(this);
        dialog.setListener(new SocketErrorDialog.OnSocketErrorListener() {
            @Override
            public void onConfirm() {
                connectRoom();
                roomMsgRL.showRoomTip22();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.show();
    }

    private void showFinished(String count) {
        videoView.stop();
        FinishedFragment finished = new FinishedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("count", count);
        finished.setArguments(bundle);
        finished.setListener(new FinishedFragment.FinishedListener() {
            @Override
            public void onBackHome() {
                finish();
            }
        });
        showPanel(finished);
    }

    /** The gift's sound and picture when a gift comes in, as the viewer set them in the menu. */
    private void showGiftEffect(String giftid) {
        if (giftMusicOn) {
            try {
                AssetFileDescriptor fd = getAssets().openFd("music/btn.mp3");
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.prepare();
                player.start();
            } catch (Exception e) {
            }
        }
        for (Gift g : gifts()) {
            if (animateOn && g.id.equals(giftid)) {
                ImageLoader.loadOriginal(this, iv_giftanim, ApiUrls.getImageUrl(g.icon));
                iv_giftanim.setVisibility(View.VISIBLE);
                iv_giftanim.setAlpha(1f);
                iv_giftanim.animate().alpha(0f).setDuration(1500);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.videoView:
                inputLL.setVisibility(View.GONE);
                giftLL.setVisibility(View.GONE);
                sendRoom("heart", null, null, null, null);
                break;
            case R.id.avatarView:
                if (mRoom != null) {
                    showUserCard(mRoom.anchor.userid);
                }
                break;
            case R.id.tv_follow:
                if (mRoom != null) {
                    follow(mRoom.anchor.userid, !getString(R.string.WatchLive_followed).equals(tv_follow.getText().toString()));
                }
                break;
            case R.id.tv_guibin:
                if (mRoom != null) {
                    GuiBinListFragment guibin = new GuiBinListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("roomnumber", mRoomNumber);
                    bundle.putString("pop_num", mRoom.pop_num);
                    bundle.putString("guibin_num", mRoom.guibin_num);
                    guibin.setArguments(bundle);
                    guibin.setListener(new GuiBinListFragment.GuiBinListener() {
                        @Override
                        public void onUserClick(String userid) {
                            showUserCard(userid);
                        }

                        @Override
                        public void onParentClick() {
                            closePanel();
                        }
                    });
                    showPanel(guibin);
                }
                break;
            case R.id.tv_guard:
                if (mRoom != null) {
                    KaiShouHuActivity.startFrom(this, mRoomNumber, mRoom.anchor.userid, mRoom.anchor.nickname);
                }
                break;
            case R.id.tv_chat:
                inputLL.setVisibility(View.VISIBLE);
                et_input.requestFocus();
                break;
            case R.id.tv_send:
                sendMessage();
                break;
            case R.id.tv_private:
                showPrivateMsg();
                break;
            case R.id.tv_more:
                showFunctions();
                break;
            case R.id.tv_hb:
                showHongBao();
                break;
            case R.id.tv_gift:
                if (mRoom != null) {
                    showGifts(mRoom.anchor.userid);
                }
                break;
            case R.id.tv_charge:
                MyBalanceActivity.startFrom(this, null);
                break;
        }
    }

    private void sendMessage() {
        String content = et_input.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToastShort(getString(R.string.WatchLive_empty));
            return;
        }
        if (!sendRoom("msg", "content", content, "toname", mAtName)) {
            showToastShort(getString(R.string.WatchLive_notsent));
            return;
        }
        et_input.setText("");
        mAtName = "ALL";
        inputLL.setVisibility(View.GONE);
        hideSoftInput(et_input);
    }

    private void showFunctions() {
        final ViewFunctionDialog menu = new ViewFunctionDialog(this);
        menu.setListener(new ViewFunctionDialog.FunctionListener() {
            @Override
            public void onVideo() {
                videoOn = !videoOn;
                videoView.setVisibility(videoOn ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onGiftMusic() {
                giftMusicOn = !giftMusicOn;
                menu.setMusicOn(giftMusicOn);
            }

            @Override
            public void onAnimate() {
                animateOn = !animateOn;
                menu.setAnimateOn(animateOn);
            }

            @Override
            public void onGame() {
                showWanList();
            }
        });
        menu.show();
        menu.setVideoOn(videoOn);
        menu.setMusicOn(giftMusicOn);
        menu.setAnimateOn(animateOn);
    }

    private void showWanList() {
        WanListFragment wans = new WanListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("roomnumber", mRoomNumber);
        wans.setArguments(bundle);
        wans.setListener(new WanListFragment.WanListListener() {
            @Override
            public void onBackClick() {
                closePanel();
            }

            @Override
            public void onItemClick(WanItem item) {
                WanApplyDialog apply = new WanApplyDialog(WatchLiveActivity.this);
                apply.setWanItem(item);
                apply.setListener(new WanApplyDialog.WanApplyListener() {
                    @Override
                    public void onApply(WanItem wanItem) {
                        HttpClient.ActionParam param = new HttpClient.ActionParam();
                        param.setAction("room_wan_apply");
                        param.addParam("roomnumber", mRoomNumber);
                        param.addParam("wanid", wanItem.id);
                        request("iumobile/apis/index.php?", param, null, null);
                    }
                });
                apply.show();
            }
        });
        showPanel(wans);
    }

    private void showHongBao() {
        final FaHongBaoFragment hongbao = new FaHongBaoFragment();
        hongbao.setListener(new FaHongBaoFragment.HongBaoListener() {
            @Override
            public void onCancel() {
                closePanel();
            }

            @Override
            public void onSend(String count, String total, boolean needService, String msg) {
                HttpClient.ActionParam param = new HttpClient.ActionParam();
                param.addParam("count", count);
                param.addParam("total", total);
                param.addParam("quanfu", needService ? "1" : "0");
                param.addParam("msg", msg);
                roomRequest(mRoomNumber + "/hongbao", param, null, null);
            }
        });
        showPanel(hongbao);
    }

    private void showPrivateMsg() {
        PrivateMsgFragment privateMsg = new PrivateMsgFragment();
        privateMsg.setListener(new PrivateMsgFragment.PrivateMsgListener() {
            @Override
            public void onBackClick() {
                closePanel();
            }

            @Override
            public void onUserClick(String userid, String nickname) {
                onPrivateChat(userid, nickname);
            }
        });
        showPanel(privateMsg);
    }

    /** The gift panel: the app's gifts, as the main screen's catalog sync stored them, each confirmed in GiftDialog. */
    private void showGifts(String to) {
        mGiftTo = to;
        inputLL.setVisibility(View.GONE);
        giftLL.setVisibility(View.VISIBLE);
        tv_balance.setText(getString(R.string.WatchLive_balance, App.getApp().getUserInfo().balance));
        gifts();
    }

    /** The stored gift list, copied into the panel's list. */
    private ArrayList<Gift> gifts() {
        if (mGifts.isEmpty()) {
            ArrayList<Gift> stored = App.getApp().getGiftListFromPreference();
            if (stored != null && !stored.isEmpty()) {
                mGifts.addAll(stored);
                rv_gifts.getAdapter().notifyDataSetChanged();
            }
        }
        return mGifts;
    }

    private void confirmGift(final Gift gift) {
        GiftDialog dialog = new GiftDialog(this);
        dialog.setGift(gift.id, gift.icon, String.valueOf(gift.price));
        dialog.setListener(new GiftDialog.GiftListener() {
            @Override
            public void onConfirm(String giftid) {
                HttpClient.ActionParam param = new HttpClient.ActionParam();
                param.addParam("giftid", giftid);
                param.addParam("count", "1");
                param.addParam("toid", mGiftTo);
                roomRequest(mRoomNumber + "/gift", param, null, null);
            }
        });
        dialog.show();
    }

    private void roomRequest(String path, RequestParam param, Runnable done, Runnable notEnough) {
        request("w11/live/" + path + "?", param, done, notEnough);
    }

    /**
     * A request that charges the viewer: the new balance is kept; a refusal is shown, and "not
     * enough balance" (201) runs notEnough when given.
     */
    private void request(String path, RequestParam param, final Runnable done, final Runnable notEnough) {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + path, param, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                final User answer;
                try {
                    answer = new Gson().fromJson(result, User.class);
                } catch (Exception e) {
                    showToastShort(getString(R.string.Tip_JSON_PARSE_E));
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("200".equals(answer.getApi_code())) {
                            if (answer.balance != null) {
                                UserInfo info = App.getApp().getUserInfo();
                                info.balance = answer.balance;
                                App.getApp().saveUserInfo(info);
                                tv_balance.setText(getString(R.string.WatchLive_balance, answer.balance));
                            }
                            if (done != null) {
                                done.run();
                            }
                        } else {
                            showToastShort(answer.getApi_msg(getString(R.string.Tip_Net_E)));
                            if ("201".equals(answer.getApi_code()) && notEnough != null) {
                                notEnough.run();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getString(R.string.Tip_Net_E));
            }
        });
    }

    private void follow(String userid, final boolean on) {
        request("w11/" + (on ? "follow/" : "unfollow/") + userid + "?", null, new Runnable() {
            @Override
            public void run() {
                showFollow(on);
            }
        }, null);
    }

    private void showFollow(boolean followed) {
        tv_follow.setText(followed ? R.string.WatchLive_followed : R.string.WatchLive_follow);
    }

    private void showPanel(Fragment fragment) {
        giftLL.setVisibility(View.GONE);
        inputLL.setVisibility(View.GONE);
        findViewById(R.id.panelFL).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.panelFL, fragment).commitNowAllowingStateLoss();
        mPanel = fragment;
    }

    private void closePanel() {
        if (mPanel != null) {
            getSupportFragmentManager().beginTransaction().remove(mPanel).commitNowAllowingStateLoss();
            mPanel = null;
        }
        findViewById(R.id.panelFL).setVisibility(View.GONE);
    }

    private void showUserCard(String userid) {
        if (mRoom == null) {
            return;
        }
        UserCardFragment card = new UserCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userid", userid);
        bundle.putString("roomnumber", mRoomNumber);
        bundle.putBoolean("isanchor", userid.equals(mRoom.anchor.userid));
        bundle.putStringArrayList("admins", mRoom.admins);
        card.setArguments(bundle);
        card.setListener(this);
        showPanel(card);
    }

    @Override
    public void onUserClick(String userid) {
        showUserCard(userid);
    }

    @Override
    public void onUseHeightChanged(int useHeight) {
    }

    @Override
    public void onClose() {
        closePanel();
    }

    @Override
    public void onFollow(String userid) {
        follow(userid, true);
    }

    @Override
    public void onUnfollow(String userid) {
        showFollow(false);
    }

    @Override
    public void onAtUser(String userid, String nickname) {
        closePanel();
        mAtName = nickname;
        inputLL.setVisibility(View.VISIBLE);
        et_input.setHint("@" + nickname);
    }

    @Override
    public void onGift(String userid, String nickname) {
        closePanel();
        showGifts(userid);
    }

    @Override
    public void onContact(String userid, String haoma) {
        showToastShort(haoma);
    }

    @Override
    public void onPrivateChat(String userid, String nickname) {
        ChatFragment chat = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userid", userid);
        bundle.putString("nickname", nickname);
        chat.setArguments(bundle);
        chat.setListener(new ChatFragment.BackListener() {
            @Override
            public void onBackClick() {
                closePanel();
            }
        });
        showPanel(chat);
    }

    @Override
    public void onAddTag(String userid) {
        AddZhuBoTagActivity.startFrom(this, mRoomNumber);
    }

    /** The anchor's and admins' choices for a user: kick out, ban or allow chat, the ban list. */
    @Override
    public void onManage(final String userid, final boolean isBan, boolean isJinBo) {
        String[] items = {getString(R.string.WatchLive_kick), getString(isBan ? R.string.WatchLive_unban : R.string.WatchLive_ban),
                getString(R.string.WatchLive_banlist)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    request("w11/live/kickout/" + mRoomNumber + "/" + userid + "?", null, null, null);
                } else if (which == 1) {
                    request("w11/live/" + (isBan ? "unban/" : "ban/") + mRoomNumber + "/" + userid + "?", null, null, null);
                } else {
                    showBanList();
                }
            }
        }).show();
    }

    private void showBanList() {
        BlackListFragment list = new BlackListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("roomnumber", mRoomNumber);
        list.setArguments(bundle);
        list.setListener(new BlackListFragment.BlackListListener() {
            @Override
            public void onUserRemoved(String userid) {
                request("w11/live/unban/" + mRoomNumber + "/" + userid + "?", null, null, null);
            }

            @Override
            public void onBack() {
                closePanel();
            }
        });
        showPanel(list);
    }

    @Override
    public void onBackPressed() {
        if (mPanel != null) {
            closePanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        roomMsgRL.unregister();
        roomMsgRL.destroy();
        videoView.release();
        super.onDestroy();
    }

    private class GiftHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView price;

        GiftHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            name = (TextView) view.findViewById(R.id.tv_name);
            price = (TextView) view.findViewById(R.id.tv_price);
        }
    }

    private class GiftAdapter extends BaseAdapter<Gift, GiftHolder> {
        GiftAdapter() {
            super(WatchLiveActivity.this, mGifts);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_room_gift, parent, false);
        }

        @Override
        protected GiftHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return new GiftHolder(view);
        }

        @Override
        protected void afterBindViewHolder(GiftHolder holder, int position) {
            final Gift gift = getItem(position);
            ImageLoader.loadOriginal(getContext(), holder.icon, ApiUrls.getImageUrl(gift.icon));
            holder.name.setText(gift.name);
            holder.price.setText(String.valueOf(gift.price));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmGift(gift);
                }
            });
        }
    }
}
