/*
 * Shows a picker of five social platforms and shares one web link through the UMeng SDK, then
 * reports whether the share succeeded. Callers pass the mode, platform and payload as intent
 * extras, and onGetIntent stores them. share() runs on a tap, or right after creation in kaibo
 * mode. It lets the mode's setter rebuild title, description, image and URL from AppConfig, the
 * logged-in UserInfo, string resources or the stored share list. The SDK then calls onStart and
 * one of onResult, onError or onCancel, and each of these closes the screen. finish() returns
 * RESULT_OK with the shareresult flag.
 */
package com.bratetix.onetwo.widget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.TransActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.AppConfig;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.room.extra.WaWaRoomShare;
import com.bratetix.onetwo.pojo.launcher.ShareInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Random;

import lib.okhttp.simple.RequestParam;
import lib.okhttp.simple.HttpCallback;

import org.greenrobot.eventbus.EventBus;

public class ShareActivity extends TransActivity implements UMShareListener {
    /**
     * Values for the "mode" extra. Each one selects which setter in share() rewrites the payload.
     * MODE_WEB_SHARE and MODE_OTHER_SHARE have no setter, so they share exactly what the intent
     * supplied.
     */
    public static final int MODE_STARTSHOW_KAIBO = 0;
    public static final int MODE_WEB_SHARE = 1;
    public static final int MODE_ROOM_SHARE = 2;
    public static final int MODE_OTHER_SHARE = 3;
    public static final int MODE_WAWA_SHARE = 4;
    public static final int MODE_WAWA_SHARE_1 = 5;
    public static final int MODE_WAWA_ROOM_SHARE = 6;
    public static final int MODE_HQPK_SHARE = 7;
    private int mMode = MODE_ROOM_SHARE;
    /**
     * Values for the "platform" extra. They are consulted only in MODE_STARTSHOW_KAIBO, where they
     * choose the target instead of a tapped button.
     */
    public static final int QQ = 0;
    public static final int QQZONE = 1;
    public static final int WX = 2;
    public static final int WXCIRCLE = 3;
    public static final int SINA = 4;
    private int mPlatform = QQ;

    /**
     * Payload handed to UMWeb. It starts from the intent extras and may be overwritten by the
     * mode's setter before sharing.
     */
    private String shareTitle;
    private String shareDes;
    private String shareImg;
    private String shareUrl;

    /**
     * Replaces the [title] placeholder. The wawa and HQPK setters reset it to empty, which removes
     * the placeholder.
     */
    private String showTitle;

    private String nickName;
    private String roomNumber;

    private RelativeLayout parentRL;
    private LinearLayout optionLL;
    private RelativeLayout cancelRL;
    private TextView tv_cancel;

    private LinearLayout wxcircleLL;
    private LinearLayout wxLL;
    private LinearLayout qqLL;
    private LinearLayout qzoneLL;
    private LinearLayout sinaLL;

    /**
     * Read by finish() to report the outcome. Only onResult sets it true.
     */
    private boolean isShareSuccess = false;

    /**
     * Reuses the caller's intent so its extras reach onGetIntent. A null intent launches with the
     * defaults, which are a room share with QQ as the platform.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, ShareActivity.class);
        } else {
            intent.setClass(context, ShareActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * Uses request code 1. The caller receives the boolean "shareresult" extra set in finish().
     */
    public static void startFromResult(Activity context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, ShareActivity.class);
        } else {
            intent.setClass(context, ShareActivity.class);
        }
        context.startActivityForResult(intent, 1);
    }

    /**
     * Same as the Activity variant, but the result is delivered to the fragment.
     */
    public static void startFromResult(Fragment context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context.getActivity(), ShareActivity.class);
        } else {
            intent.setClass(context.getActivity(), ShareActivity.class);
        }
        context.startActivityForResult(intent, 1);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // Missing extras fall back to room share and QQ. Missing string extras stay null.
        mMode = intent.getIntExtra("mode", MODE_ROOM_SHARE);
        mPlatform = intent.getIntExtra("platform", QQ);
        shareTitle = intent.getStringExtra("sharetitle");
        shareDes = intent.getStringExtra("sharedes");
        shareUrl = intent.getStringExtra("shareurl");
        shareImg = intent.getStringExtra("sharepic");
        showTitle = intent.getStringExtra("showtitle");
        nickName = intent.getStringExtra("nickname");
        roomNumber = intent.getStringExtra("roomnumber");
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Kaibo mode skips the picker and shares at once. share() then replaces the QQ argument
        // with the platform taken from mPlatform.
        if (mMode == MODE_STARTSHOW_KAIBO) {
            share(SHARE_MEDIA.QQ);
        }
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // Relies on mMode already having been read from the intent. INVISIBLE hides the picker and
        // cancel row in kaibo mode while keeping their layout space.
        if (mMode == MODE_STARTSHOW_KAIBO) {
            optionLL.setVisibility(View.INVISIBLE);
            cancelRL.setVisibility(View.INVISIBLE);
        } else {
            optionLL.setVisibility(View.VISIBLE);
            cancelRL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        parentRL = (RelativeLayout) findViewById(R.id.parentRL);
        optionLL = (LinearLayout) findViewById(R.id.optionLL);
        cancelRL = (RelativeLayout) findViewById(R.id.cancelRL);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        wxcircleLL = (LinearLayout) findViewById(R.id.wxcircleLL);
        wxLL = (LinearLayout) findViewById(R.id.wxLL);
        qqLL = (LinearLayout) findViewById(R.id.qqLL);
        qzoneLL = (LinearLayout) findViewById(R.id.qzoneLL);
        sinaLL = (LinearLayout) findViewById(R.id.sinaLL);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        parentRL.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        wxcircleLL.setOnClickListener(this);
        wxLL.setOnClickListener(this);
        qqLL.setOnClickListener(this);
        qzoneLL.setOnClickListener(this);
        sinaLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the backdrop or cancel closes the screen with shareresult false.
            case R.id.parentRL:
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.wxcircleLL:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.wxLL:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.qqLL:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.qzoneLL:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.sinaLL:
                share(SHARE_MEDIA.SINA);
                break;
        }
    }

    /**
     * Fills the payload for the current mode, then hands a single web link to ShareAction with
     * this activity as listener. In kaibo mode the passed share_media is replaced according to
     * mPlatform. An mPlatform outside 0–4 keeps the passed value.
     */
    private void share(SHARE_MEDIA share_media) {
        if (mMode == MODE_STARTSHOW_KAIBO) {
            shareKaiBoSet();
            if (mPlatform == QQ) {
                share_media = SHARE_MEDIA.QQ;
            } else if (mPlatform == QQZONE) {
                share_media = SHARE_MEDIA.QZONE;
            } else if (mPlatform == WX) {
                share_media = SHARE_MEDIA.WEIXIN;
            } else if (mPlatform == WXCIRCLE) {
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if (mPlatform == SINA) {
                share_media = SHARE_MEDIA.SINA;
            }
        } else if (mMode == MODE_WEB_SHARE) {
        } else if (mMode == MODE_ROOM_SHARE) {
            shareRoomSet();
        } else if (mMode == MODE_WAWA_SHARE) {
            shareWaWaSet();
        } else if (mMode == MODE_WAWA_SHARE_1) {
            shareWaWaSet1();
        } else if (mMode == MODE_WAWA_ROOM_SHARE) {
            shareWWRoomSet();
        } else if (mMode == MODE_OTHER_SHARE) {
        } else if (mMode == MODE_HQPK_SHARE) {
            shareHQPK();
        }
        ShareAction action = new ShareAction(this);
        UMWeb umWeb = new UMWeb(shareUrl);
        // A null or empty image falls back to the launcher icon. This includes the default
        // stored-list entries, whose img is "".
        if (!TextUtils.isEmpty(shareImg)) {
            umWeb.setThumb(new UMImage(this, shareImg));
        } else {
            umWeb.setThumb(new UMImage(this, R.mipmap.ic_launcher));
        }

        umWeb.setTitle(shareTitle);
        umWeb.setDescription(shareDes);
        action.setPlatform(share_media).withMedia(umWeb).setCallback(this);
        action.share();
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        // The progress stays up until onResult, onError or onCancel dismisses it.
        showProgress();
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // Notifies the server of the success with no parameters and an empty callback, then
        // records success so that finish() reports true.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/share/success?", (RequestParam) null, new HttpCallback());
        dismissProgress();
        isShareSuccess = true;
        // Only wawa room shares post WaWaRoomShare on the default EventBus.
        if (mMode == MODE_WAWA_ROOM_SHARE) {
            EventBus.getDefault().post(new WaWaRoomShare());
        }
        finish();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // Errors and cancels both close the screen with shareresult false.
        dismissProgress();
        isShareSuccess = false;
        finish();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        dismissProgress();
        isShareSuccess = false;
        finish();
    }


    @Override
    protected void onDestroy() {
        // Releases the UMShareAPI instance tied to this activity before teardown.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every exit path returns RESULT_OK, including the cancel tap and SDK errors. Callers must
        // read shareresult to tell success from failure.
        Intent data = new Intent();
        data.putExtra("shareresult", isShareSuccess);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Builds a share of the logged-in user's own live room from AppConfig templates and UserInfo.
     * [nickname] and [title] are replaced literally: the template "[nickname]: [title]" with
     * nickname Ann and showtitle Dance becomes "Ann: Dance". The nickname and showtitle must be
     * non-null, because String.replace throws NullPointerException on a null replacement.
     */
    private void shareKaiBoSet() {
        UserInfo ui = App.getApp().getUserInfo();
        AppConfig appConfig = App.getApp().getAppConfig();
        shareTitle = appConfig.room_share_name;
        shareDes = appConfig.room_share_des;
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = getResources().getString(R.string.Share_default);
        }
        shareTitle = shareTitle.replace("[nickname]", ui.nickname);
        shareTitle = shareTitle.replace("[title]", showTitle);
        if (TextUtils.isEmpty(shareDes)) {
            shareDes = getResources().getString(R.string.Share_default);
        }
        shareDes = shareDes.replace("[nickname]", ui.nickname);
        shareDes = shareDes.replace("[title]", showTitle);
        // The user's avatar, versioned by its update time, becomes the thumbnail.
        shareImg = ApiUrls.getAvatarUrl(ui.userid, ui.update_avatar_time);

        // A room_share_address of "A" and a usernumber of 1001 give "A/live/1001".
        shareUrl = appConfig.room_share_address + "/live/" + ui.usernumber;
    }

    /**
     * Same template handling as shareKaiBoSet, but the nickname and room number come from the
     * intent extras instead of the logged-in user. The image stays as the intent supplied it.
     */
    private void shareRoomSet() {
        AppConfig appConfig = App.getApp().getAppConfig();
        shareTitle = appConfig.room_share_name;
        shareDes = appConfig.room_share_des;
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = getResources().getString(R.string.Share_default);
        }
        shareTitle = shareTitle.replace("[nickname]", nickName);
        shareTitle = shareTitle.replace("[title]", showTitle);
        if (TextUtils.isEmpty(shareDes)) {
            shareDes = getResources().getString(R.string.Share_default);
        }
        shareDes = shareDes.replace("[nickname]", nickName);
        shareDes = shareDes.replace("[title]", showTitle);

        shareUrl = appConfig.room_share_address + "/live/" + roomNumber;
    }

    /**
     * Picks one of eight title resources and eight description resources with a single random
     * index, so title N always goes with description N.
     */
    private void shareWaWaSet() {
        ArrayList<String> titleList = new ArrayList<String>();
        ArrayList<String> desList = new ArrayList<String>();
        titleList.add(getResources().getString(R.string.Share_random_title_1));
        titleList.add(getResources().getString(R.string.Share_random_title_2));
        titleList.add(getResources().getString(R.string.Share_random_title_3));
        titleList.add(getResources().getString(R.string.Share_random_title_4));
        titleList.add(getResources().getString(R.string.Share_random_title_5));
        titleList.add(getResources().getString(R.string.Share_random_title_6));
        titleList.add(getResources().getString(R.string.Share_random_title_7));
        titleList.add(getResources().getString(R.string.Share_random_title_8));

        desList.add(getResources().getString(R.string.Share_random_des_1));
        desList.add(getResources().getString(R.string.Share_random_des_2));
        desList.add(getResources().getString(R.string.Share_random_des_3));
        desList.add(getResources().getString(R.string.Share_random_des_4));
        desList.add(getResources().getString(R.string.Share_random_des_5));
        desList.add(getResources().getString(R.string.Share_random_des_6));
        desList.add(getResources().getString(R.string.Share_random_des_7));
        desList.add(getResources().getString(R.string.Share_random_des_8));


        int sizeTotle = titleList.size();
        Random rand = new Random();
        // sizeTotle is 8, so index falls in 0..7.
        int index = rand.nextInt(sizeTotle);

        // Emptying showTitle strips [title] from the text. roomNumber becomes "0", although this
        // method builds its link from the QR link.
        showTitle = "";
        roomNumber = "0";
        AppConfig appConfig = App.getApp().getAppConfig();
        shareTitle = titleList.get(index);
        shareDes = desList.get(index);
        if (TextUtils.isEmpty(shareTitle)) {
            // An empty resource falls back to Share_default2 followed by the user id. For example,
            // user id 42 appends "42".
            shareTitle = getResources().getString(R.string.Share_default2) + App.getApp().getUserInfo().userid;
        }
        shareTitle = shareTitle.replace("[nickname]", nickName);
        shareTitle = shareTitle.replace("[title]", showTitle);
        // Every literal occurrence of "code" is replaced with the user id, including occurrences
        // inside longer words.
        shareTitle = shareTitle.replace("code", App.getApp().getUserInfo().userid);

        if (TextUtils.isEmpty(shareDes)) {
            shareDes = getResources().getString(R.string.Share_default);
        }
        shareDes = shareDes.replace("[nickname]", nickName);
        shareDes = shareDes.replace("[title]", showTitle);
        shareDes = shareDes.replace("code", App.getApp().getUserInfo().userid);

        // The link is the user's QR link, not a room address.
        shareUrl = App.getApp().getUserInfo().getQR_Link();
    }


    /**
     * Same substitutions as shareWaWaSet, but the entries come from the stored share list and each
     * carries its own image. When that list is null or empty, eight resource defaults with empty
     * images are added, so the thumbnail falls back to the launcher icon.
     */
    private void shareWWRoomSet() {
        ArrayList<ShareInfo> shareArr = App.getApp().getShareInfoFromPreference();
        if (shareArr == null) {
            shareArr = new ArrayList<>();
        }
        if (shareArr.size() == 0) {
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_1), getResources().getString(R.string.Share_random_des_1), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_2), getResources().getString(R.string.Share_random_des_2), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_3), getResources().getString(R.string.Share_random_des_3), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_4), getResources().getString(R.string.Share_random_des_4), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_5), getResources().getString(R.string.Share_random_des_5), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_6), getResources().getString(R.string.Share_random_des_6), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_7), getResources().getString(R.string.Share_random_des_7), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_8), getResources().getString(R.string.Share_random_des_8), ""));
        }

        Random rand = new Random();
        // nextInt needs a positive bound. The fallback fill guarantees at least eight entries
        // here.
        int index = rand.nextInt(shareArr.size());

        showTitle = "";
        roomNumber = "0";
        shareTitle = shareArr.get(index).title;
        shareDes = shareArr.get(index).des;
        shareImg = shareArr.get(index).img;
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = getResources().getString(R.string.Share_default2) + App.getApp().getUserInfo().userid;
        }
        shareTitle = shareTitle.replace("[nickname]", nickName);
        shareTitle = shareTitle.replace("[title]", showTitle);
        shareTitle = shareTitle.replace("code", App.getApp().getUserInfo().userid);

        if (TextUtils.isEmpty(shareDes)) {
            shareDes = getResources().getString(R.string.Share_default);
        }
        shareDes = shareDes.replace("[nickname]", nickName);
        shareDes = shareDes.replace("[title]", showTitle);
        shareDes = shareDes.replace("code", App.getApp().getUserInfo().userid);

        shareUrl = App.getApp().getUserInfo().getQR_Link();
    }


    /**
     * Matches shareWWRoomSet except that shareUrl is left as passed in the "shareurl" extra, so
     * the caller must supply the link.
     */
    private void shareHQPK() {
        ArrayList<ShareInfo> shareArr = App.getApp().getShareInfoFromPreference();
        if (shareArr == null) {
            shareArr = new ArrayList<>();
        }
        if (shareArr.size() == 0) {
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_1), getResources().getString(R.string.Share_random_des_1), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_2), getResources().getString(R.string.Share_random_des_2), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_3), getResources().getString(R.string.Share_random_des_3), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_4), getResources().getString(R.string.Share_random_des_4), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_5), getResources().getString(R.string.Share_random_des_5), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_6), getResources().getString(R.string.Share_random_des_6), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_7), getResources().getString(R.string.Share_random_des_7), ""));
            shareArr.add(new ShareInfo(getResources().getString(R.string.Share_random_title_8), getResources().getString(R.string.Share_random_des_8), ""));
        }

        Random rand = new Random();
        int index = rand.nextInt(shareArr.size());

        showTitle = "";
        roomNumber = "0";
        shareTitle = shareArr.get(index).title;
        shareDes = shareArr.get(index).des;
        shareImg = shareArr.get(index).img;
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = getResources().getString(R.string.Share_default2) + App.getApp().getUserInfo().userid;
        }
        shareTitle = shareTitle.replace("[nickname]", nickName);
        shareTitle = shareTitle.replace("[title]", showTitle);
        shareTitle = shareTitle.replace("code", App.getApp().getUserInfo().userid);

        if (TextUtils.isEmpty(shareDes)) {
            shareDes = getResources().getString(R.string.Share_default);
        }
        shareDes = shareDes.replace("[nickname]", nickName);
        shareDes = shareDes.replace("[title]", showTitle);
        shareDes = shareDes.replace("code", App.getApp().getUserInfo().userid);
    }

    /**
     * Uses AppConfig's room templates with [title] emptied. An empty title falls back to
     * Share_default2 without a user id. An empty description falls back to one of three defaults,
     * and the link is the user's QR link.
     */
    private void shareWaWaSet1() {
        showTitle = "";
        roomNumber = "0";
        AppConfig appConfig = App.getApp().getAppConfig();
        shareTitle = appConfig.room_share_name;
        shareDes = appConfig.room_share_des;
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = getResources().getString(R.string.Share_default2);
        }
        shareTitle = shareTitle.replace("[nickname]", nickName);
        shareTitle = shareTitle.replace("[title]", showTitle);
        if (TextUtils.isEmpty(shareDes)) {
            Random rand = new Random();
            // r is 0, 1 or 2, so one branch always assigns shareDes.
            int r = rand.nextInt(3);
            if (r == 0) {
                shareDes = getResources().getString(R.string.Share_default);
            } else if (r == 1) {
                shareDes = getResources().getString(R.string.Share_default3);
            } else if (r == 2) {
                shareDes = getResources().getString(R.string.Share_default4);
            }
        }
        shareDes = shareDes.replace("[nickname]", nickName);
        shareDes = shareDes.replace("[title]", showTitle);

        shareUrl = App.getApp().getUserInfo().getQR_Link();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result of the platform's app to UMShareAPI, which needs it to complete the
        // share and call this listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
