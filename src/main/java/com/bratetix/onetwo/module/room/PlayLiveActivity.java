package com.bratetix.onetwo.module.room;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.live.entity.LianMaiRequestInfo;
import com.bratetix.live.entity.PKApplyInfo;
import com.bratetix.live.entity.WanApplyInfo;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.room.anchor.AnchorFunctionDialog;
import com.bratetix.onetwo.module.room.anchor.BeautyOptionDialog;
import com.bratetix.onetwo.module.room.anchor.StartShowResult;
import com.bratetix.onetwo.module.room.anchor.StreamerHolder;
import com.bratetix.onetwo.module.room.anchor.WanEditFragment;
import com.bratetix.onetwo.module.room.anchor.WanManageFragment;
import com.bratetix.onetwo.module.room.anchor.finish.FinishActivity;
import com.bratetix.onetwo.module.room.base.AnchorActivity;
import com.bratetix.onetwo.module.room.extra.GameChooseDialog;
import com.bratetix.onetwo.module.room.extra.LianMaiRequestDialog;
import com.bratetix.onetwo.module.room.extra.OnGameSelectedListener;
import com.bratetix.onetwo.module.room.extra.PkApplyDialog;
import com.bratetix.onetwo.module.room.extra.PkInviteDialog;
import com.bratetix.onetwo.module.room.extra.WanApplyDialog;
import com.bratetix.onetwo.pojo.game.GameItem;
import com.bratetix.onetwo.pojo.wan.WanItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;

import lib.okhttp.simple.HttpCallback;

/**
 * The anchor's live room: the camera preview is pushed to the anchor's push address
 * (push_video_add); the room's stream shows who comes and goes, gifts and notices, and carries PK
 * invitations and co-host requests. The function panel holds the camera and beauty controls, the
 * room's paid plays, the game, pay mode and PK. Closing ends the show and opens FinishActivity with
 * the viewers and the totals at the start.
 */
public class PlayLiveActivity extends AnchorActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener,
        AnchorFunctionDialog.AnchorFunctionListener {
    /** StreamerConstants: KSY_STREAMER_OPEN_STREAM_SUCCESS, the beauty filter and none. */
    private static final int OPEN_STREAM_SUCCESS = 0;
    private static final int FILTER_BEAUTY = 23;
    private static final int FILTER_NONE = 0;

    private GLSurfaceView glSurfaceView;
    private ImageView iv_close;
    private ImageView iv_camera;
    private ImageView iv_more;
    private TextView tv_title;
    private TextView tv_haoma;
    private TextView tv_viewer;
    private TextView tv_game;
    private TextView tv_msg;
    private TextView tv_status;
    private KSYStreamer mStreamer;
    private String mStartPoint;
    private String mStartFans;
    private int mViewers;
    private int mMaxViewers;

    private AnchorFunctionDialog mFunctionDialog;
    private BeautyOptionDialog mBeautyOptionDialog;
    private GameChooseDialog mGameDialog;
    private PkInviteDialog mPkInviteDialog;
    private boolean mBeautyOn = true;
    private boolean mLightOn;
    private boolean mMusicOn = true;
    private boolean mAnimateOn = true;
    private boolean mMirrorOn;
    private float mGrind = 30;
    private float mWhite = 30;
    private float mRed = 30;

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, PlayLiveActivity.class);
        } else {
            intent.setClass(context, PlayLiveActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_play_live);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_haoma = (TextView) findViewById(R.id.tv_haoma);
        tv_viewer = (TextView) findViewById(R.id.tv_viewer);
        tv_game = (TextView) findViewById(R.id.tv_game);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_status = (TextView) findViewById(R.id.tv_status);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_close.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        iv_more.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        UserInfo user = App.getApp().getUserInfo();
        mStartPoint = user.totalpoint;
        mStartFans = user.fans_num;
        tv_title.setText(mTitle);
        tv_viewer.setText(getString(R.string.PlayLive_viewers, 0));
        tv_status.setText(R.string.PlayLive_connecting);

        mStreamer = StreamerHolder.getKsyStreamer(this);
        mStreamer.setDisplayPreview(glSurfaceView);
        mStreamer.setUrl(user.push_video_add);
        mStreamer.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mStreamer.setFrontCameraMirror(mMirrorOn);
        mStreamer.setOnInfoListener(this);
        mStreamer.setOnErrorListener(this);
        applyBeauty();
        mStreamer.startCameraPreview();
    }

    @Override
    protected void onStartShowResult(StartShowResult r) {
        tv_haoma.setText(getResources().getString(R.string.PlayLive_room, r.showid));
        if (!TextUtils.isEmpty(r.roompwd) && !"0".equals(r.roompwd)) {
            tv_haoma.append("  " + getResources().getString(R.string.PlayLive_pwd));
        }
        // the totals the gains are counted from are the server's at the start
        if (mShow.has("totalpoint")) {
            mStartPoint = mShow.get("totalpoint").getAsString();
        }
        if (mShow.has("fans_num")) {
            mStartFans = mShow.get("fans_num").getAsString();
        }
        mStreamer.startStream();
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        if (what == OPEN_STREAM_SUCCESS) {
            tv_status.setText(R.string.PlayLive_living);
        }
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        tv_status.setText(R.string.PlayLive_failed);
    }

    @Override
    protected void onRoomMessage(String type, JsonObject data, int count) {
        if (count > 0) {
            // the anchor is in the room too
            mViewers = count - 1;
            mMaxViewers = Math.max(mMaxViewers, mViewers);
            tv_viewer.setText(getString(R.string.PlayLive_viewers, mViewers));
        }
        switch (type) {
            case "WELCOME":
                JsonObject who = data.getAsJsonObject("userinfo");
                if (who != null && !App.getApp().getUserInfo().userid.equals(text(who, "userid"))) {
                    tv_msg.setText(getString(R.string.PlayLive_welcome, text(who, "nickname")));
                }
                break;
            case "PUB":
                tv_msg.setText(text(data, "fromname") + ": " + text(data, "content"));
                break;
            case "SGG":
                if (mAnimateOn) {
                    tv_msg.setText(getString(R.string.PlayLive_gift, text(data, "fromname"), text(data, "giftcount"), text(data, "giftname")));
                }
                break;
            case "SYS":
            case "ALERT":
                tv_msg.setText(text(data, "msg"));
                break;
            case "PKAPPLY":
                showPkApply(new Gson().fromJson(data, PKApplyInfo.class));
                break;
            case "PKACCEPT":
                tv_msg.setText(getString(R.string.PlayLive_pk, text(data, "from_nickname"), text(data, "time")));
                break;
            case "PKREFUSE":
                showToastShort(text(data, "msg"));
                break;
            case "LIANMAI":
                showLianMai(new Gson().fromJson(data, LianMaiRequestInfo.class));
                break;
            case "WANAPPLY":
                showWanApply(new Gson().fromJson(data, WanApplyInfo.class));
                break;
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                endShow();
                break;
            case R.id.iv_camera:
                onCameraClick();
                break;
            case R.id.iv_more:
                showFunctions();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentById(R.id.framelayout) != null) {
            closePanel();
            return;
        }
        endShow();
    }

    private void showFunctions() {
        if (mFunctionDialog == null) {
            mFunctionDialog = new AnchorFunctionDialog(this);
            mFunctionDialog.setOnAnchorFunctionListener(this);
        }
        mFunctionDialog.show();
        mFunctionDialog.setBeautyOn(mBeautyOn);
        mFunctionDialog.setLightState(mLightOn, mStreamer.isFrontCamera());
        mFunctionDialog.setMusicOn(mMusicOn);
        mFunctionDialog.setAnimateOn(mAnimateOn);
        mFunctionDialog.setMirrorOn(mMirrorOn);
        mFunctionDialog.setPayModeOn(mIsPayMode);
    }

    @Override
    public void onCameraClick() {
        mStreamer.switchCamera();
        // only the back camera has a light
        mLightOn = false;
        if (mFunctionDialog != null) {
            mFunctionDialog.setLightState(false, mStreamer.isFrontCamera());
        }
    }

    /** The room's paid plays: the list, and the form to add or edit one. */
    @Override
    public void onAdminClick() {
        WanManageFragment manage = new WanManageFragment();
        manage.setListener(new WanManageFragment.OnManageListener() {
            @Override
            public void onBack() {
                closePanel();
            }

            @Override
            public void onItemClick(WanItem item) {
                Bundle b = new Bundle();
                b.putInt("mode", WanEditFragment.MODE_EDIT);
                b.putString("name", item.title);
                b.putString("money", item.money);
                b.putString("desc", item.introduce);
                b.putString("gameid", item.id);
                editWan(b);
            }

            @Override
            public void onAdd() {
                Bundle b = new Bundle();
                b.putInt("mode", WanEditFragment.MODE_ADD);
                editWan(b);
            }
        });
        showPanel(manage);
    }

    private void editWan(Bundle b) {
        WanEditFragment edit = new WanEditFragment();
        edit.setArguments(b);
        edit.setListener(new WanEditFragment.OnCloseListener() {
            @Override
            public void onClose() {
                // after a save or delete: back to a fresh list
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            onAdminClick();
                        }
                    }
                });
            }
        });
        showPanel(edit);
    }

    private void showPanel(Fragment f) {
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, f).commitAllowingStateLoss();
    }

    private void closePanel() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.framelayout);
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBeautyClick() {
        mBeautyOn = !mBeautyOn;
        applyBeauty();
        mFunctionDialog.setBeautyOn(mBeautyOn);
    }

    private void applyBeauty() {
        mStreamer.getImgTexFilterMgt().setFilter(mStreamer.getGLRender(), mBeautyOn ? FILTER_BEAUTY : FILTER_NONE);
        if (mBeautyOn) {
            ImgFilterBase filter = mStreamer.getImgTexFilterMgt().getFilter().get(0);
            filter.setGrindRatio(mGrind / 100f);
            filter.setWhitenRatio(mWhite / 100f);
            filter.setRuddyRatio(mRed / 100f);
        }
    }

    @Override
    public void onLightClick() {
        if (mStreamer.toggleTorch(!mLightOn)) {
            mLightOn = !mLightOn;
        }
        mFunctionDialog.setLightState(mLightOn, mStreamer.isFrontCamera());
    }

    @Override
    public void onGiftMusicClick() {
        mMusicOn = !mMusicOn;
        mFunctionDialog.setMusicOn(mMusicOn);
    }

    @Override
    public void onAnimateClick() {
        mAnimateOn = !mAnimateOn;
        mFunctionDialog.setAnimateOn(mAnimateOn);
    }

    @Override
    public void onBeautyOpClick() {
        if (mBeautyOptionDialog == null) {
            mBeautyOptionDialog = new BeautyOptionDialog(this);
            mBeautyOptionDialog.setOnBeautyOptionListener(new BeautyOptionDialog.BeautyOptionListener() {
                @Override
                public void onGrindChanged(float value) {
                    mGrind = value;
                    applyBeauty();
                }

                @Override
                public void onWhiteChanged(float value) {
                    mWhite = value;
                    applyBeauty();
                }

                @Override
                public void onRedChanged(float value) {
                    mRed = value;
                    applyBeauty();
                }
            });
        }
        mBeautyOptionDialog.setValues(mGrind, mWhite, mRed);
        mBeautyOptionDialog.show();
    }

    @Override
    public void onMirrorClick() {
        mMirrorOn = !mMirrorOn;
        mStreamer.setFrontCameraMirror(mMirrorOn);
        mFunctionDialog.setMirrorOn(mMirrorOn);
    }

    /** Pay mode is the room's: viewers entering a paying room are charged by the time. */
    @Override
    public void onPayModeClick() {
        final boolean on = !mIsPayMode;
        HttpClient.ActionParam p = new HttpClient.ActionParam();
        p.addParam("ispaymode", on ? "1" : "0");
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/live/paymode", p, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsPayMode = on;
                        if (mFunctionDialog != null) {
                            mFunctionDialog.setPayModeOn(on);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                showToastShort(getString(R.string.Tip_Net_E));
            }
        });
    }

    @Override
    public void onGameClick() {
        if (mGameDialog == null) {
            mGameDialog = new GameChooseDialog(this);
            mGameDialog.setListener(new OnGameSelectedListener() {
                @Override
                public void onSelect(GameItem item) {
                    mGameId = item.gameid;
                    tv_game.setText(item.name);
                }
            });
        }
        mGameDialog.show();
    }

    @Override
    public void onPkClick() {
        if (mPkInviteDialog == null) {
            mPkInviteDialog = new PkInviteDialog(this);
            mPkInviteDialog.setListener(new PkInviteDialog.OnPkInviteListener() {
                @Override
                public void onRandom(String time) {
                    invite(null, time);
                }

                @Override
                public void onConfirm(String number, String time) {
                    invite(number, time);
                }
            });
        }
        mPkInviteDialog.show();
    }

    /** Asks the anchor of room number (a random one when null) for a PK of time minutes. */
    private void invite(String number, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "pk");
        if (number != null) {
            o.addProperty("number", number);
        }
        o.addProperty("time", time);
        if (sendRoom(o)) {
            mPkInviteDialog.dismiss();
            tv_msg.setText(R.string.PlayLive_pk_sent);
        } else {
            showToastShort(getString(R.string.Tip_Net_E));
        }
    }

    private void showPkApply(PKApplyInfo info) {
        PkApplyDialog dialog = new PkApplyDialog(this);
        dialog.setApplyInfo(info);
        dialog.setListener(new PkApplyDialog.OnPkApplyListener() {
            @Override
            public void onAccept(PKApplyInfo info) {
                answer("pkanswer", "to", info.from, true);
                tv_msg.setText(getString(R.string.PlayLive_pk, info.from_nickname, info.time));
            }

            @Override
            public void onRefuse(PKApplyInfo info) {
                answer("pkanswer", "to", info.from, false);
            }
        });
        dialog.show();
    }

    private void showLianMai(LianMaiRequestInfo info) {
        LianMaiRequestDialog dialog = new LianMaiRequestDialog(this);
        dialog.setRequest(info);
        dialog.setMessage(getString(R.string.PlayLive_lianmai, info.nickname));
        dialog.setListener(new LianMaiRequestDialog.LianMaiRequestListener() {
            @Override
            public void onConfirm(LianMaiRequestInfo request) {
                answer("lianmaianswer", "userid", request.userid, true);
                tv_msg.setText(getString(R.string.PlayLive_lianmai_on, request.nickname));
            }

            @Override
            public void onCancel(LianMaiRequestInfo request) {
                answer("lianmaianswer", "userid", request.userid, false);
            }
        });
        dialog.show();
    }

    /** A viewer's paid play: the answer names the viewer, whom the room is told of. */
    private void showWanApply(WanApplyInfo info) {
        WanApplyDialog dialog = new WanApplyDialog(this);
        dialog.setApplyInfo(info);
        dialog.setListener(new WanApplyDialog.OnWanApplyListener() {
            @Override
            public void onConfirm(WanApplyInfo info) {
                answer("wananswer", "nickname", info.getNickname(), true);
            }

            @Override
            public void onRefuse(WanApplyInfo info) {
                answer("wananswer", "nickname", info.getNickname(), false);
            }
        });
        dialog.show();
    }

    private void answer(String type, String key, String value, boolean accept) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty(key, value);
        o.addProperty("accept", accept ? "1" : "0");
        sendRoom(o);
    }

    /** Gains are worked out by FinishActivity from the totals at the start. */
    private void endShow() {
        iv_close.setEnabled(false);
        mStreamer.stopStream();
        showProgress();
        stopShow();
    }

    @Override
    protected void onShowStopped(JsonObject answer) {
        dismissProgress();
        if (answer != null && answer.has("totalpoint")) {
            UserInfo user = App.getApp().getUserInfo();
            user.totalpoint = answer.get("totalpoint").getAsString();
            user.fans_num = answer.get("fans_num").getAsString();
            App.getApp().saveUserInfo(user);
        }
        Intent intent = new Intent();
        intent.putExtra("viewercount", String.valueOf(mMaxViewers));
        intent.putExtra("point", mStartPoint);
        intent.putExtra("fanscount", mStartFans);
        FinishActivity.startFrom(this, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStreamer.onResume();
    }

    @Override
    protected void onPause() {
        mStreamer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The streamer is shared through StreamerHolder, so it is only let go of, not released.
        mStreamer.stopStream();
        mStreamer.setOnInfoListener(null);
        mStreamer.setOnErrorListener(null);
        if (mGameDialog != null) {
            mGameDialog.release();
        }
        super.onDestroy();
    }
}
