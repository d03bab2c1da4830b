package com.bratetix.onetwo.module.h5;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.alipay.AliPayActivity;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.dynamic.detail.DynamicDetailActivity;
import com.bratetix.onetwo.module.dynamic.publish.PublishPicActivity;
import com.bratetix.onetwo.module.dynamic.publish.RecordVideoPreActivity;
import com.bratetix.onetwo.module.room.StartShowActivity;
import com.bratetix.onetwo.pojo.pay.AliPayResponse;
import com.bratetix.onetwo.pojo.pay.WxPayResponse;
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;
import com.bratetix.onetwo.widget.activity.ShareActivity;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.util.IntentUtil;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class DaiLiH5Activity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_share;
    /**
     * Pending callback from the single-Uri openFileChooser path. It is set before take() and
     * nulled after each answer, so the page gets one reply per request.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser, which accepts several Uris. When both callbacks are
     * set, onActivityResult answers this one.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * File Uri the camera apps are told to write into by takePermission. It is returned when a
     * successful result carries no data Uri.
     */
    private Uri imageUri;

    private TextView tv_title;

    private WebView webView;

    private String title;
    private String url;

    /**
     * Set only after handing a link off to an external payment app, so onResume closes this screen
     * when the user comes back.
     */
    private boolean isH5Pay = false;

    /**
     * Reuses a caller's intent so its extras (title, url, extraMap, sharepic, shareurl) reach
     * onGetIntent; only the target class is replaced.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, DaiLiH5Activity.class);
        } else {
            intent.setClass(context, DaiLiH5Activity.class);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commonweb);

    }

    @Override
    protected void onGetIntent(Intent intent) {
        // When present, extraMap is a JSON string whose webtitle and weburl take the place of the
        // plain title and url extras. optString gives "" for a missing key, and malformed JSON
        // clears both fields, so the fallback below loads the main host.
        String extraMap = intent.getStringExtra("extraMap");
        if (TextUtils.isEmpty(extraMap)) {
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(extraMap);
                title = jsonObject.optString("webtitle");
                url = jsonObject.optString("weburl");
            } catch (JSONException e) {
                title = "";
                url = "";
            }
        }

        // For example, an intent with no extras at all ends with url = ApiUrls.mainHostResolved.
        if (TextUtils.isEmpty(url)) {
            url = ApiUrls.mainHostResolved;
        }
        // Read here so that onInitViews can decide whether to show the share button and share()
        // can send them on.
        sharepic = intent.getStringExtra("sharepic");
        shareurl = intent.getStringExtra("shareurl");
    }


    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // The share button appears only when both share extras are non-empty. INVISIBLE keeps its
        // space in the layout.
        if (!TextUtils.isEmpty(sharepic) && !TextUtils.isEmpty(shareurl)) {
            iv_share.setVisibility(View.VISIBLE);
        } else {
            iv_share.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // An intent title is shown right away; otherwise onReceivedTitle fills it from the page.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }

        // Settings and clients must be installed before the first load, so that the initial page
        // already routes its links through them.
        initWebview();
        webView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        // Clears the loaded page before the view is destroyed.
        webView.loadData("", "text/html", "UTF-8");
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                share();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs when the user returns from the external payment app, so the page is closed
        // instead of shown again.
        if (isH5Pay) {
            finish();
        }
    }


    private String sharepic;
    private String shareurl;

    private void share() {
        Intent intent = new Intent();
        intent.putExtra("mode", ShareActivity.MODE_WEB_SHARE);
        intent.putExtra("sharetitle", title);
        // The page title doubles as the share description.
        intent.putExtra("sharedes", title);
        intent.putExtra("sharepic", sharepic);
        intent.putExtra("shareurl", shareurl);
        ShareActivity.startFrom(this, intent);
    }

    private IWXAPI WXApi;
    private PayTypeDialog payTypeDialog;
    private String payRMB;
    private String payType;

    /**
     * Returns true when the url carries a native-call marker handled here, which makes
     * shouldOverrideUrlLoading swallow the navigation. Markers are matched by substring in the
     * order below, and the first match wins.
     */
    private boolean checkUrlNative(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("jscallnative_type_0")) {
            PublishPicActivity.startFrom(this, null);
            return true;
        } else if (url.contains("jscallnative_type_1")) {
            RecordVideoPreActivity.startFrom(this, null);
            return true;
        } else if (url.contains("jscallnative_type_2")) {
            StartShowActivity.startFrom(this, null);
            return true;
        } else if (url.contains("jscallnative_type_3_")) {
            // The text after the marker is the id, so "…jscallnative_type_3_42" gives dynamicid
            // "42".
            String[] v = url.split("jscallnative_type_3_");
            String dynamicid = v[1];
            Intent intent = new Intent();
            intent.putExtra("dynamicid", dynamicid);
            DynamicDetailActivity.startFrom(this, intent);
            return true;
        } else if (url.contains("loadComplete")) {

            return true;
        }else if (url.contains("jscallnative_refresh_balance")) {

            return true;
        } else if (url.contains("jscallnative_pay")) {
            // A fixed amount and pay type, used by whichever pay method the dialog picks.
            payRMB = "980";
            payType = "gold_price";
            showPayDialog();
            return true;
        } else if (url.contains("jscallnative_openurl_")) {
            // Opens the text after the marker in a new instance of this activity. If the marker
            // ends the url, split returns one element and v[1] throws. The catch absorbs that, and
            // the link is still consumed.
            try {
                String[] v = url.split("jscallnative_openurl_");
                String openurl = v[1];
                Intent intent = new Intent();
                intent.putExtra("url", openurl);
                DaiLiH5Activity.startFrom(this, intent);
            } catch (Exception e) {

            }
            return true;
        }
        return false;
    }

    /**
     * Reused for every in-page load. Only Referer is ever put, so it always holds the page being
     * left.
     */
    private Map<String, String> extraHeaders = new HashMap<String, String>();


    private void initWebview() {
        WebSettings localWebSettings = webView.getSettings();
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Replaces the whole user-agent with this fixed text, so servers see exactly this string.
        localWebSettings.setUserAgentString("User-Agent:Android");
        localWebSettings.setAllowFileAccess(false);
        localWebSettings.setSupportZoom(true);
        localWebSettings.setLoadWithOverviewMode(true);
        localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        localWebSettings.setAppCacheEnabled(true);
        localWebSettings.setDomStorageEnabled(true);
        // A fixed 100% text zoom stops the page's text from following the system font-size
        // setting.
        localWebSettings.setTextZoom(100);
        localWebSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The order matters: native markers first, then external payment schemes, then
                // ordinary in-place loading.
                if (checkUrlNative(url)) {
                    return true;//拦截
                }
                if (url.startsWith("alipays://") || url.startsWith("weixin://")) {
                    try {
                        // 以下固定写法
                        Intent intent = IntentUtil.getOpenUrlIntent(url);
                        startActivity(intent);
                        // Marks the hand-off so onResume closes this screen on return. It is not
                        // set when startActivity throws because no app handles the scheme.
                        isH5Pay = true;
                    } catch (Exception e) {
                        showToastShort("未安装相应的支付应用");
                    }
                    return true;
                }
                // Referer is the page being left, and then url moves forward. For example, A→B
                // sends Referer A and leaves url = B, so B→C then sends Referer B. Returning true
                // after loadUrl keeps the view from loading the link a second time.
                extraHeaders.put("Referer", DaiLiH5Activity.this.url);
                webView.loadUrl(url, extraHeaders);
                DaiLiH5Activity.this.url = url;
                return true;

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles equal to "weixin" are ignored. The title is filled only while empty, so
                // an intent title, or the first non-empty page title, stays for the rest of the
                // session.
                if ("weixin".equals(title)) {
                    return;
                }
                if (TextUtils.isEmpty(DaiLiH5Activity.this.title)) {
                    DaiLiH5Activity.this.title = title;
                    tv_title.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // The single-Uri variants all store the callback and start the permission flow; the
            // chooser opens later from takePermission.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                take();
            }

            public void setUploadMessageAndTake(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                take();
            }


            public void setUploadMessageWithAccept(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                take();
            }

            // Returning true takes ownership of the callback. It then needs one onReceiveValue,
            // which comes from onActivityResultAboveL or cancelPendingUpload.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                take();
                return true;
            }
        });

    }

    /**
     * Request code 2 links the chooser started in takePermission to onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 2;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no callback pending, no page is waiting, so the result is dropped.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;

            // result is the picked content Uri, or null when the user cancelled or there is no
            // data.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                // RESULT_OK with no data Uri means a camera app wrote to imageUri through
                // EXTRA_OUTPUT, so that file is returned. A cancel sends null. Nulling the field
                // afterwards lets the next chooser start fresh.
                if (result == null && resultCode == RESULT_OK) {
                    mUploadMessage.onReceiveValue(imageUri);
                    mUploadMessage = null;
                } else {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        }
    }


    /**
     * Builds the Uri array for the multi-file callback. With RESULT_OK, a null intent means a
     * camera capture (imageUri). Clip data gives one Uri per item, so three items give an array of
     * length 3. A non-null data string then replaces that with a single parsed Uri, and if nothing
     * was found, imageUri is used. Any other result code sends null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
                if (results == null)
                    results = new Uri[]{imageUri};
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }

    }

    @NeedsPermission(value = Manifest.permission.CAMERA)
    public void takePermission() {
        // The capture target is Pictures/MyApp/IMG_<current millis>.jpg in public external
        // storage. The folder is created on first use, and imageUri is kept for onActivityResult.
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        imageUri = Uri.fromFile(file);

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit intent per installed camera activity, each told to write into
        // imageUri, so the chooser lists every camera app next to the gallery pickers.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        // The gallery intent is the chooser's main target, and the camera intents are added as
        // extra entries shown at the start of the list.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }

    private void take() {
        // Every upload request passes through the permission helper; the chooser opens only from
        // takePermission, once camera access is granted.
        CameraPermissionHelper.requestCameraPermission(this);
    }

    @OnShowRationale(value = Manifest.permission.CAMERA)
    public void showMediaPermissionTip(PermissionRequest request) {
        // No rationale is shown: the request goes straight on to the system dialog.
        request.proceed();
    }

    @OnPermissionDenied(value = Manifest.permission.CAMERA)
    public void onMediaPermissionRefuse() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
        // A refusal still answers the pending callback with null, so the page's upload request is
        // not left open.
        cancelPendingUpload();
    }

    /**
     * Answers whichever callback is pending with null and clears it, so a later upload can start.
     */
    private void cancelPendingUpload() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }


    @OnNeverAskAgain(value = Manifest.permission.CAMERA)
    public void onMediaPermissionNeverAsk() {
        showToastShort(getResources().getString(R.string.Tip_Permission_failure));
        cancelPendingUpload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to CameraPermissionHelper
        CameraPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }


    private void showPayDialog() {
        // The dialog and its listener are built once and reused each time the dialog is shown.
        if (payTypeDialog == null) {
            payTypeDialog = new PayTypeDialog(this);
            payTypeDialog.setPayTypeListener(new PayTypeDialog.PayTypeListener() {

                @Override
                public void onWxPay() {
                    wxPay();
                }

                @Override
                public void onAliPay() {
                    aliPay();
                }
            });
        }
        payTypeDialog.show();
    }

    private void wxPay() {
        // The WeChat API object is created and registered on the first WeChat payment, then
        // reused.
        if (WXApi == null) {
            WXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            WXApi.registerApp("YOUR_WECHAT_APP_ID");
        }

        // Charge request fields: the amount, the channel par1 = "wx" and the platform par2.
        // paytype is added only when it is set.
        HttpClient.ActionParam p = new HttpClient.ActionParam();
        p.addParam("amount", payRMB);
        p.addParam("par1", "wx");
        p.addParam("par2", "android");
        if (payType != null) {
            p.addParam("paytype", payType);
        }

        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge?", p, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String s) {
                try {
                    Gson gson = new Gson();
                    WxPayResponse mWxPayResponse = gson.fromJson(s, WxPayResponse.class);
                    // Only api_code "200" builds a PayReq from the response's fields and sends it;
                    // other codes toast the response's message. Any exception, such as a null body
                    // or a null code, ends in the parse-error toast.
                    if (mWxPayResponse.getApi_code().equals("200")) {

                        PayReq req = new PayReq();
                        req.appId = mWxPayResponse.appid;
                        req.partnerId = mWxPayResponse.partnerid;
                        req.prepayId = mWxPayResponse.prepayid;
                        req.nonceStr = mWxPayResponse.noncestr;
                        req.timeStamp = mWxPayResponse.timestamp;
                        req.packageValue = mWxPayResponse.packageValue;
                        req.sign = mWxPayResponse.sign;

                        WXApi.sendReq(req);
                    } else {
                        showToastShort(mWxPayResponse.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }

            }
        });
    }

    private void wxH5Pay() {
        HttpClient.ActionParam p = new HttpClient.ActionParam();
        // extra joins the user number and the amount, so user number 1001 and "980" give
        // "1001_980".
        p.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        p.addParam("from", "android");
        p.addParam("type", "weixin");
        p.addParam("amount", payRMB);
        if (payType != null) {
            p.addParam("paytype", payType);
        }
        // Builds the query string by hand, with values joined as given. The fixed pay values yield
        // extra=…_980&from=android&type=weixin&amount=980&paytype=gold_price, and the h5pay page
        // then opens in WebActivity, not in this view.
        ArrayList<RequestParam.ParamKV> list = p.getParams();
        String paramStr = "";
        for (int i = 0; i < list.size(); i++) {
            RequestParam.ParamKV pkv = list.get(i);
            if (i == 0) {
                paramStr = paramStr + pkv.getKey() + "=" + pkv.getValue();
            } else {
                paramStr = paramStr + "&" + pkv.getKey() + "=" + pkv.getValue();
            }
        }

        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + paramStr);
        WebActivity.startFrom(this, intent);
    }


    private void aliPay() {
        HttpClient.ActionParam p = new HttpClient.ActionParam();
        p.addParam("amount", payRMB);
        // Same charge endpoint and fields as wxPay, but with par1 "zfb".
        p.addParam("par1", "zfb");
        p.addParam("par2", "android");
        if (payType != null) {
            p.addParam("paytype", payType);
        }
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge?", p, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String s) {
                try {
                    Gson gson = new Gson();
                    AliPayResponse mAliPayResponse = gson.fromJson(s, AliPayResponse.class);
                    // On api_code "200", the order fields from the response go to AliPayActivity
                    // as extras, together with the amount. Other codes toast the response's
                    // message, and parse errors show the generic toast.
                    if (mAliPayResponse.getApi_code().equals("200")) {
                        Intent intent = new Intent(DaiLiH5Activity.this, AliPayActivity.class);
                        intent.putExtra("price", payRMB);
                        intent.putExtra("orderid", mAliPayResponse.orderid);
                        intent.putExtra("body", mAliPayResponse.info_order);
                        intent.putExtra("notifyurl", mAliPayResponse.notify_url);
                        intent.putExtra("partner", mAliPayResponse.partner);
                        intent.putExtra("private", mAliPayResponse.private_key);
                        intent.putExtra("seller", mAliPayResponse.seller_email);
                        startActivity(intent);
                    } else {
                        showToastShort(mAliPayResponse.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }


            }
        });
    }

    private void aliH5Pay() {
        HttpClient.ActionParam p = new HttpClient.ActionParam();
        // Same query building and WebActivity hand-off as wxH5Pay, but with type "alipay".
        p.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        p.addParam("from", "android");
        p.addParam("type", "alipay");
        p.addParam("amount", payRMB);
        if (payType != null) {
            p.addParam("paytype", payType);
        }
        ArrayList<RequestParam.ParamKV> list = p.getParams();
        String paramStr = "";
        for (int i = 0; i < list.size(); i++) {
            RequestParam.ParamKV pkv = list.get(i);
            if (i == 0) {
                paramStr = paramStr + pkv.getKey() + "=" + pkv.getValue();
            } else {
                paramStr = paramStr + "&" + pkv.getKey() + "=" + pkv.getValue();
            }
        }

        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + paramStr);
        WebActivity.startFrom(this, intent);
    }


}
