/*
 * Prepares a live broadcast before it starts. The screen collects a title, optional tag and game,
 * city, password flag, pay mode, broadcast type and at most one share platform, then sends them to
 * PlayLiveActivity as intent extras. On creation it decodes a background image on a worker thread,
 * which the main-thread onLoadBitmap subscriber shows. If the verification checks pass, it asks
 * for location permission so a city can arrive in onLocationChanged. Tapping begin validates and
 * caches the title, then either opens ShareActivity and continues after a successful result, or
 * goes straight to the camera and microphone check that launches the live room.
 */
package com.bratetix.onetwo.module.room;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.module.identity.IdentingActivity;
import com.bratetix.onetwo.module.identity.IdentityActivity;
import com.bratetix.onetwo.module.main.AppSessionManager;
import com.bratetix.onetwo.module.room.extra.GameChooseDialog;
import com.bratetix.onetwo.module.room.extra.OnGameSelectedListener;
import com.bratetix.onetwo.module.room.extra.OnTagSelectedListener;
import com.bratetix.onetwo.module.room.extra.TagChooseDialog;
import com.bratetix.onetwo.module.room.extra.VerifyStartShowTipDialog;
import com.bratetix.onetwo.pojo.game.GameItem;
import com.bratetix.onetwo.widget.activity.ShareActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.util.BitmapLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 开始直播
 */
@RuntimePermissions
public class StartShowActivity extends BaseActivity {
    private ImageView iv_bg;
    private ImageView iv_close;
    private TextView tv_beginlive;
    private ImageView iv_disablelocation;
    private ImageView iv_disabletag;
    private TextView tv_location;
    private TextView tv_addtag;
    private EditText et_title;
    private TextView tv_pwd;
    private ImageView iv_disablegame;
    private TextView tv_addgame;
    private ImageView iv_weixincircle;
    private ImageView iv_weixin;
    private ImageView iv_qqzone;
    private ImageView iv_qq;
    private ImageView iv_sina;
    private TextView tv_type_normal;
    private TextView tv_type_screen;
    private TextView tv_type_audio;
    private TextView tv_paymode;

    /**
     * A non-null intent keeps its extras and only has its target class replaced; null gets a fresh
     * explicit intent.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, StartShowActivity.class);
        } else {
            intent.setClass(context, StartShowActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_startshow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The order matters. The background load starts first. Normal type is then preselected, so
        // exactly one type flag is true before any click. Location permission is requested only
        // when checkVerify allows broadcasting; otherwise the screen is finishing or showing the
        // verify dialog.
        loadBitmap();
        typeNormalSelected();
        if (checkVerify()) {
            StartShowPermissions.requestLocationPermission(this);
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_beginlive = (TextView) findViewById(R.id.tv_beginlive);
        iv_disablelocation = (ImageView) findViewById(R.id.iv_disablelocation);
        iv_disabletag = (ImageView) findViewById(R.id.iv_disabletag);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_addtag = (TextView) findViewById(R.id.tv_addtag);
        et_title = (EditText) findViewById(R.id.et_title);
        tv_pwd = (TextView) findViewById(R.id.tv_pwd);
        iv_disablegame = (ImageView) findViewById(R.id.iv_disablegame);
        tv_addgame = (TextView) findViewById(R.id.tv_addgame);
        iv_weixincircle = (ImageView) findViewById(R.id.iv_weixincircle);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_qqzone = (ImageView) findViewById(R.id.iv_qqzone);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_sina = (ImageView) findViewById(R.id.iv_sina);
        tv_type_normal = (TextView) findViewById(R.id.tv_type_normal);
        tv_type_screen = (TextView) findViewById(R.id.tv_type_screen);
        tv_type_audio = (TextView) findViewById(R.id.tv_type_audio);
        tv_paymode = (TextView) findViewById(R.id.tv_paymode);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);

        // The title falls back in three steps: the title cached by the last valid begin tap, then
        // the config default, then the string resource. An empty string at any step counts as
        // missing.
        mTitle = getCacheTitle();
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = App.getApp().getAppConfig().default_kaibo_title;
            if (TextUtils.isEmpty(mTitle)) {
                mTitle = getResources().getString(R.string.StartShow_txt_2);
            }
        }
        et_title.setText(mTitle);

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // Every clickable view routes to this activity's onClick, so a new control needs both a
        // listener here and a case in the switch.
        tv_beginlive.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_addtag.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        iv_disabletag.setOnClickListener(this);
        iv_disablelocation.setOnClickListener(this);
        tv_pwd.setOnClickListener(this);
        iv_disablegame.setOnClickListener(this);
        tv_addgame.setOnClickListener(this);
        iv_weixincircle.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_qqzone.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_sina.setOnClickListener(this);

        tv_type_normal.setOnClickListener(this);
        tv_type_screen.setOnClickListener(this);
        tv_type_audio.setOnClickListener(this);

        tv_paymode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in the switch are ignored here after the base handling.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_disablegame:
                disableGame();
                break;
            case R.id.iv_disablelocation:
                disableLocation();
                break;
            case R.id.iv_disabletag:
                disableTag();
                break;
            case R.id.iv_qq:
                qqShareSelected();
                break;
            case R.id.iv_qqzone:
                qqzoneShareSelected();
                break;
            case R.id.iv_sina:
                sinaShareSelected();
                break;
            case R.id.iv_weixin:
                weixinShareSelected();
                break;
            case R.id.iv_weixincircle:
                weixincircleShareSelected();
                break;
            case R.id.tv_addgame:
                chooseGame();
                break;
            case R.id.tv_addtag:
                chooseTag();
                break;
            // The begin button does not launch directly; checkShare validates the title and may
            // detour through sharing first.
            case R.id.tv_beginlive:
                checkShare();
                break;
            case R.id.tv_location:
                enableLocation();
                break;
            case R.id.tv_paymode:
                payModeSelected();
                break;
            case R.id.tv_pwd:
                togglePwd();
                break;
            case R.id.tv_type_audio:
                typeAudioSelected();
                break;
            case R.id.tv_type_normal:
                typeNormalSelected();
                break;
            case R.id.tv_type_screen:
                typeScreenSelected();
                break;
        }
    }

    /**
     * Created lazily in loadBitmap and shut down in onDestroy.
     */
    private ExecutorService mExecutorService;
    /**
     * Holds the decoded background. It is written on the worker thread, and recycled and cleared
     * on the main thread in onDestroy.
     */
    private BitmapData bitmapData;

    /**
     * Decodes the background off the main thread. A bitmap already held and not recycled is reused
     * rather than decoded again, so a repeated call only re-delivers the same holder.
     */
    private void loadBitmap() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BitmapData data;
                synchronized (StartShowActivity.this) {
                    if (mExecutorService.isShutdown()) {
                        return;
                    }
                    if (bitmapData == null) {
                        bitmapData = new BitmapData();
                    }
                    data = bitmapData;
                }
                Bitmap bitmap = data.bitmap;
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapLoader.decodeResource(getResources(), R.drawable.startshow_bg);
                    synchronized (StartShowActivity.this) {
                        if (mExecutorService.isShutdown()) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        data.bitmap = bitmap;
                    }
                }
                EventBus.getDefault().post(data);
            }
        });
    }

    /**
     * The dialog is built once and reused, and its listener keeps writing into mTag.
     */
    private TagChooseDialog mTagDialog;
    /**
     * Holds the tag id from the dialog, not the shown name. Null means no tag, and it is sent as
     * tagid in skipToPlay.
     */
    private String mTag;

    /**
     * Selecting a tag shows the clear icon, puts the name on the button and stores the id;
     * disableTag undoes all three.
     */
    private void chooseTag() {
        if (mTagDialog == null) {
            mTagDialog = new TagChooseDialog(this);
            mTagDialog.setListener(new OnTagSelectedListener() {
                @Override
                public void onTagSelected(String name, String id) {
                    iv_disabletag.setVisibility(View.VISIBLE);
                    tv_addtag.setText(name);
                    mTag = id;
                }
            });
        }
        mTagDialog.show();
    }

    /**
     * INVISIBLE keeps the icon's space, so the row does not shift when it hides.
     */
    private void disableTag() {
        iv_disabletag.setVisibility(View.INVISIBLE);
        tv_addtag.setText(getResources().getString(R.string.StartShow_txt_3));
        mTag = null;
    }

    /**
     * The label shows the city that onLocationChanged last stored.
     */
    private void enableLocation() {
        iv_disablelocation.setVisibility(View.VISIBLE);
        tv_location.setText(mCity);
        mEnableLocation = true;
    }

    /**
     * Only the flag is cleared and mCity is kept, so skipToPlay still sends a cityname along with
     * enablelocation false.
     */
    private void disableLocation() {
        iv_disablelocation.setVisibility(View.INVISIBLE);
        tv_location.setText(getResources().getString(R.string.StartShow_txt_4));
        mEnableLocation = false;
    }

    private GameChooseDialog mGameDialog;
    /**
     * Holds the id of the chosen GameItem; it is null when no game is chosen or after disableGame.
     */
    private String mGameId;

    private void chooseGame() {
        if (mGameDialog == null) {
            mGameDialog = new GameChooseDialog(this);
            mGameDialog.setListener(new OnGameSelectedListener() {
                @Override
                public void onSelect(GameItem item) {
                    iv_disablegame.setVisibility(View.VISIBLE);
                    tv_addgame.setText(item.name);
                    mGameId = item.gameid;
                }
            });
        }
        mGameDialog.show();
    }

    private void disableGame() {
        iv_disablegame.setVisibility(View.INVISIBLE);
        tv_addgame.setText(getResources().getString(R.string.StartShow_txt_5));
        mGameId = null;
    }

    /**
     * A string flag: "1" marks a password room and "0" does not. It is passed unchanged as
     * roompwd.
     */
    private String mPwd = "0";

    private void togglePwd() {
        if ("1".equals(mPwd)) {
            mPwd = "0";
            tv_pwd.setSelected(false);
        } else {
            mPwd = "1";
            tv_pwd.setSelected(true);
        }
    }

    /**
     * At most one of these is true. Each type handler sets all three, so switching types clears
     * the others.
     */
    private boolean isNormalType = false;
    private boolean isScreenType = false;
    private boolean isAudioType = false;

    private void typeNormalSelected() {
        isNormalType = true;
        isScreenType = false;
        isAudioType = false;
        checkTypeSelected();
    }

    private void typeScreenSelected() {
        isNormalType = false;
        isScreenType = true;
        isAudioType = false;
        checkTypeSelected();
    }

    private void typeAudioSelected() {
        isNormalType = false;
        isScreenType = false;
        isAudioType = true;
        checkTypeSelected();
    }

    /**
     * The selected state drives the highlighted look of the three type buttons.
     */
    private void checkTypeSelected() {
        tv_type_normal.setSelected(isNormalType);
        tv_type_screen.setSelected(isScreenType);
        tv_type_audio.setSelected(isAudioType);
    }

    /**
     * Toggled on each tap and sent as ispaymode.
     */
    private boolean mIsPayMode = false;

    private void payModeSelected() {
        mIsPayMode = !mIsPayMode;
        tv_paymode.setSelected(mIsPayMode);
    }

    /**
     * At most one platform flag is true. Each handler flips its own flag and clears the rest.
     * Tapping QQ then WeChat leaves only WeChat. Tapping QQ twice leaves none, so the begin button
     * skips sharing.
     */
    private boolean isQQShare = false;
    private boolean isQQZone = false;
    private boolean isWeiXinShare = false;
    private boolean isWeiXinCircleShare = false;
    private boolean isSinaShare = false;

    private void qqShareSelected() {
        isQQShare = !isQQShare;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    private void qqzoneShareSelected() {
        isQQShare = false;
        isQQZone = !isQQZone;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    private void sinaShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = false;
        isSinaShare = !isSinaShare;
        checkShareSelected();
    }

    private void weixinShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = !isWeiXinShare;
        isWeiXinCircleShare = false;
        isSinaShare = false;
        checkShareSelected();
    }

    private void weixincircleShareSelected() {
        isQQShare = false;
        isQQZone = false;
        isWeiXinShare = false;
        isWeiXinCircleShare = !isWeiXinCircleShare;
        isSinaShare = false;
        checkShareSelected();
    }

    /**
     * Redraws all five icons from the flags on every call, so the images always match the state.
     */
    private void checkShareSelected() {
        if (isQQShare) {
            iv_qq.setImageResource(R.drawable.qq_on);
        } else {
            iv_qq.setImageResource(R.drawable.qq_no);
        }
        if (isQQZone) {
            iv_qqzone.setImageResource(R.drawable.qqkj_on);
        } else {
            iv_qqzone.setImageResource(R.drawable.qqkj_no);
        }
        if (isWeiXinCircleShare) {
            iv_weixincircle.setImageResource(R.drawable.pyq_on);
        } else {
            iv_weixincircle.setImageResource(R.drawable.pyq_no);
        }
        if (isWeiXinShare) {
            iv_weixin.setImageResource(R.drawable.wx_on);
        } else {
            iv_weixin.setImageResource(R.drawable.wx_no);
        }
        if (isSinaShare) {
            iv_sina.setImageResource(R.drawable.sina_on);
        } else {
            iv_sina.setImageResource(R.drawable.sina_no);
        }
    }

    private String mTitle;

    private void checkShare() {
        // The title is read fresh from the field. An empty title stops here with a tip, and
        // nothing is cached.
        mTitle = et_title.getText().toString();
        if (TextUtils.isEmpty(mTitle)) {
            showToastLong(getResources().getString(R.string.StartShow_tip_1));
            return;
        }

        // Cached before sharing or playing, so the next visit starts with this title even if a
        // later step fails.
        setCacheTitle(mTitle);

        // Platform codes passed to ShareActivity are 0 QQ, 1 QQ zone, 2 WeChat, 3 WeChat circle
        // and 4 Sina. With no platform chosen, the share step is skipped.
        if (isQQShare) {
            shareKaibo(ShareActivity.QQ);
        } else if (isQQZone) {
            shareKaibo(ShareActivity.QQZONE);
        } else if (isWeiXinShare) {
            shareKaibo(ShareActivity.WX);
        } else if (isWeiXinCircleShare) {
            shareKaibo(ShareActivity.WXCIRCLE);
        } else if (isSinaShare) {
            shareKaibo(ShareActivity.SINA);
        } else {
            nextActivity();
        }
    }

    private void nextActivity() {
        // Goes through the generated permission check, so skipToPlay runs only once camera and
        // microphone access are granted.
        StartShowPermissions.requestMediaPermission(this);

    }

    /**
     * Mode 0, the platform code and the title go to ShareActivity, which is started for a result.
     * onActivityResult continues to nextActivity on success.
     */
    private void shareKaibo(int platform) {
        Intent intent = new Intent();
        intent.putExtra("mode", ShareActivity.MODE_STARTSHOW_KAIBO);
        intent.putExtra("platform", platform);
        intent.putExtra("showtitle", mTitle);
        ShareActivity.startFromResult(this, intent);
    }


    @Override
    protected void onDestroy() {
        if (mExecutorService != null) {
            // shutdownNow after shutdown also interrupts a decode still running and drops queued
            // tasks.
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        // The background is recycled and the holder dropped here. onLoadBitmap checks isRecycled,
        // so a holder that arrives later is not drawn.
        synchronized (this) {
            if (bitmapData != null) {
                Bitmap bitmap = bitmapData.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmapData = null;
            }
        }
        EventBus.getDefault().unregister(this);
        // Dialogs exist only if they were opened, hence the null checks.
        if (mGameDialog != null) {
            mGameDialog.release();
        }
        if (mTagDialog != null) {
            mTagDialog.release();
        }
        super.onDestroy();
    }

    private VerifyStartShowTipDialog mVerifyStartShowTip;

    /**
     * Returns true only when the user may broadcast now. A user barred from playing gets a tip and
     * the screen finishes. A verified user passes. An unverified user is blocked with the verify
     * dialog only when the config requires personal verification, and passes otherwise.
     */
    private boolean checkVerify() {
        if (App.getApp().getUserInfo().isNoPlay()) {
            showToastLong(getResources().getString(R.string.StartShow_tip_3));
            finish();
            return false;
        }
        if (App.getApp().getUserInfo().isVerified()) {
            return true;
        }
        if (App.getApp().getAppConfig().need_person_verify) {
            showVerifyTip();
            return false;
        }

        return true;
    }

    /**
     * The dialog is created once. Going to verify sends users already verified or under review to
     * IdentingActivity and everyone else to IdentityActivity. Cancelling closes this screen.
     */
    private void showVerifyTip() {
        if (mVerifyStartShowTip == null) {
            mVerifyStartShowTip = new VerifyStartShowTipDialog(this);
            mVerifyStartShowTip.setListener(new VerifyStartShowTipDialog.OnVerifyStartShowTipListener() {
                @Override
                public void onConfirm() {
                    if (App.getApp().getUserInfo().isVerified() || App.getApp().getUserInfo().isVerifing()) {
                        IdentingActivity.startFrom(StartShowActivity.this, null);
                    } else {
                        IdentityActivity.startFrom(StartShowActivity.this, null);
                    }
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }
        mVerifyStartShowTip.show();
    }

    /**
     * Runs only once location permission is granted. The location session started here is stopped
     * again in onLocationChanged after the first result.
     */
    @NeedsPermission(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermission() {
        AppSessionManager.getInstance().startLocation();
    }

    @OnShowRationale(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void showLocationPermissionTip(PermissionRequest request) {
        request.proceed();
    }

    /**
     * Refusing location is silent. Broadcasting still works, and the city falls back to the
     * default text in skipToPlay.
     */
    @OnPermissionDenied(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionRefuse() {
    }

    @OnNeverAskAgain(value = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionNeverAsk() {
        showToastShort(getResources().getString(R.string.Location_failure));
    }

    /**
     * Builds the play intent once camera and microphone are granted. mode2 maps the type as normal
     * 0, audio 1 and screen 3; if no type flag were set, mode2 would be left out.
     */
    @NeedsPermission(value = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public void skipToPlay() {
        if (nextIntent == null) {
            nextIntent = new Intent();
        }
        if (isNormalType) {
            nextIntent.putExtra("mode2", 0);
        } else if (isScreenType) {
            nextIntent.putExtra("mode2", 3);
        } else if (isAudioType) {
            nextIntent.putExtra("mode2", 1);
        }
        nextIntent.putExtra("gameid", mGameId);
        nextIntent.putExtra("title", mTitle);
        nextIntent.putExtra("ispaymode", mIsPayMode);
        nextIntent.putExtra("tagid", mTag);
        nextIntent.putExtra("roompwd", mPwd);
        // An empty city, for example when no location ever arrived, is replaced by the default
        // failure text, so cityname is never empty.
        if (TextUtils.isEmpty(mCity)) {
            mCity = getResources().getString(R.string.Location_failure_default);
        }
        nextIntent.putExtra("cityname", mCity);
        nextIntent.putExtra("enablelocation", mEnableLocation);

        PlayLiveActivity.startFrom(this, nextIntent);

        // This screen finishes after the launch, so going back from the live room does not return
        // here.
        finish();
    }

    @OnShowRationale(value = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public void showMediaPermissionTip(PermissionRequest request) {
        request.proceed();
    }

    @OnPermissionDenied(value = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public void onMediaPermissionRefuse() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
    }

    @OnNeverAskAgain(value = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    public void onMediaPermissionNeverAsk() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the generated dispatcher, which calls the annotated method for
        // location or media.
        StartShowPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * The city name as last shown on the location label, read by enableLocation and skipToPlay.
     */
    private String mCity;
    /**
     * Location is included by default, and the clear icon turns it off.
     */
    private boolean mEnableLocation = true;

    /**
     * A null or failed location still sets the default failure text, so mCity is filled after any
     * event. Updates stop after the first one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationChanged(@Nullable AMapLocation location) {
        if (location != null && location.getErrorCode() == 0) {
            tv_location.setText(location.getCity());
        } else {
            tv_location.setText(getResources().getString(R.string.Location_failure_default));
        }
        mCity = tv_location.getText().toString();
        AppSessionManager.getInstance().stopLocation();
    }

    /**
     * Skips null holders and bitmaps that onDestroy may already have recycled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData bitmapData) {
        if (bitmapData == null) {
            return;
        }
        Bitmap bitmap = bitmapData.bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            iv_bg.setImageBitmap(bitmap);
        }
    }

    /**
     * Created on first use in skipToPlay and reused. Each call overwrites the extras it puts.
     */
    private Intent nextIntent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK continues to the play flow. Any other result leaves
        // the user on this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                nextActivity();
            }
        }
    }

    /**
     * Reads the title saved by setCacheTitle; the empty default sends onInitViews to its
     * fallbacks.
     */
    private String getCacheTitle() {
        SharedPreferences sp = getSharedPreferences("showtitle", MODE_PRIVATE);
        return sp.getString("showtitle", "");
    }

    private void setCacheTitle(String title) {
        SharedPreferences sp = getSharedPreferences("showtitle", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("showtitle", title);
        // commit writes synchronously before the begin flow moves on to sharing or playing.
        editor.commit();
    }

}
