/*
 * Shows one item's detail page and drives its buy-and-pay flow. The item id from the launching
 * intent is fetched from the goods detail endpoint. Each later step posts a marker object on the
 * EventBus, and this activity's MAIN-thread subscribers continue from there, so work from network
 * callbacks lands on the UI thread. Tapping buy needs a logged-in user, compares the item price
 * with the user's balance and checks for an address. It then shows a confirm dialog and a
 * payment-type dialog whose choice requests a charge order and hands off to WeChat or Alipay.
 */
package com.bratetix.onetwo.module.shop.wawa.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.alipay.AliPayActivity;
import com.bratetix.onetwo.alipay.AliPayData;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.HttpClient.ActionParam;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseBannerAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.personal.shouhuoaddress.ShouHuoAddressActivity;
import com.bratetix.onetwo.module.shop.wawa.fnz.NotEnoughDialog;
import com.bratetix.onetwo.module.shop.wawa.jifen.PointNotEnoughDialog;
import com.bratetix.onetwo.pojo.pay.AliPayResponse;
import com.bratetix.onetwo.pojo.pay.WxPayResponse;
import com.bratetix.onetwo.pojo.personal.AddressDetail;
import com.bratetix.onetwo.pojo.personal.AddressResponse;
import com.bratetix.onetwo.pojo.shop.wawa.GoPayData;
import com.bratetix.onetwo.pojo.shop.wawa.WaWaDetail;
import com.bratetix.onetwo.pojo.shop.wawa.WaWaDetailResponse;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;
import com.bratetix.onetwo.wxapi.WXPayData;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;
import lib.viewpager.banner.adapter.BaseBannerHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//抓娃娃详情页
public class WaWaDetailActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private ConvenientBanner cb_adv;
    private TextView tv_buy;
    private TextView tv_des;
    private TextView tv_name;
    private TextView tv_price;
    private WebView webView;

    /**
     * Item id from the "dynamicid" extra; sent as id to the detail query and as showuserid in
     * every charge request.
     */
    private String mDynamicId;
    /**
     * Detail from the server; null until the detail query succeeds, then read by the display and
     * balance-check code.
     */
    private WaWaDetail mDynamic;
    private AdvAdapter mAdvAdapter;

    /**
     * Empty marker; only its type matters, routing the event to onDynamicDataChange.
     */
    private WaWaDetailData dynamicDetailData = new WaWaDetailData();
    /**
     * Empty marker posted when an address exists, routing to onGoPayEvent.
     */
    private GoPayData goPayData = new GoPayData();

    /**
     * The dialogs below are built on first show and reused, so their listeners are attached only
     * once.
     */
    private PayTypeDialog payTypeDialog;
    private WaWaPaySuccessDialog mPaySuccessTip;
    private WaWaPayTipDialog mWaWaCountTip;
    private NoAddressTipDialog mNoAdressTip;
    private PointNotEnoughDialog mPointNoTip;
    private NotEnoughDialog mFnzNoTip;

    /**
     * Set from app config when the pay confirm dialog is accepted and null before that; it is the
     * amount in every payment request here.
     */
    private String payRMB;//支付金额


    /**
     * Keeps the caller's extras, such as "dynamicid", and only retargets the intent's class; a
     * null intent starts the page with no id.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, WaWaDetailActivity.class);
        } else {
            intent.setClass(context, WaWaDetailActivity.class);
        }
        context.startActivity(intent);
    }

    public static void startFrom(Context context, String dynamicid) {
        Intent intent = new Intent(context, WaWaDetailActivity.class);
        intent.putExtra("dynamicid", dynamicid);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wawa_detail);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // A missing extra leaves this null, and null is then passed unchanged as the id of the
        // detail query.
        mDynamicId = intent.getStringExtra("dynamicid");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering before super.onCreate means the subscribers are already active for any event
        // posted during the rest of creation; onDestroy unregisters.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Web settings are applied before the query, so the description HTML loaded later uses
        // them. The progress shown here is dismissed in onDynamicDataChange, or the page finishes
        // on failure.
        initWebview();
        showProgress();
        queryDynamicDetail();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        cb_adv = (ConvenientBanner) findViewById(R.id.cb_adv);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_des = (TextView) findViewById(R.id.tv_des);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_buy:
                // Without a logged-in user the login screen opens and nothing else happens; the
                // buy flow does not resume from here.
                if (App.getApp().getUserInfo() == null) {
                    LoginActivity.startFrom(this, null);
                    return;
                }
                // This progress is dismissed later, either in onUserInfoChange on a shortage or in
                // any branch of queryMyAddress.
                showProgress();
                getSelfUserInfo();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // After this no more events reach the page, including late network results that post
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fetches the item detail. A network error, a non-"200" api_code or unparseable JSON shows a
     * toast and finishes the activity.
     */
    private void queryDynamicDetail() {
        ActionParam actionParam = new ActionParam();
        actionParam.addParam("id", mDynamicId);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/goods_detail?", actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                finish();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    WaWaDetailResponse response = new Gson().fromJson(result, WaWaDetailResponse.class);
                    if (response.getApi_code().equals("200")) {
                        mDynamic = response.data;
                        // Posting instead of touching views directly moves the rendering onto the
                        // main thread through the MAIN subscriber, whatever thread this callback
                        // runs on.
                        EventBus.getDefault().post(dynamicDetailData);
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.Dynamic_tip_5)));
                        finish();
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    finish();
                }
            }
        });
    }

    /**
     * Runs for any WaWaDetailData posted and ignores its contents; it depends on mDynamic having
     * been set just before the post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicDataChange(WaWaDetailData data) {
        dismissProgress();
        showPic();
        // Each "<img" gets sizing attributes right after the tag name, e.g. <img src="a.jpg">
        // becomes <img height="auto"; width="100%" src="a.jpg">, so images fill the page width.
        webView.loadData(mDynamic.description.replace("<img","<img height=\"auto\"; width=\"100%\"" ), "text/html; charset=UTF-8", null);
    }

    /**
     * Image paths for the banner, taken from the detail; the adapter turns each one into a full
     * URL.
     */
    private ArrayList<String> mAdvs;

    private void showPic() {
        if (mDynamic != null) {
            String dw;
            // Category "ww" selects one unit string and buy-button background; any other category,
            // null included, selects the other pair.
            if ("ww".equals(mDynamic.category)) {//抓娃娃
                dw = getResources().getString(R.string.WaWaShop_txt_3);
                tv_buy.setBackgroundResource(R.drawable.shape_wawa_buy);
            } else {
                dw = getResources().getString(R.string.WaWaShop_txt_4);
                tv_buy.setBackgroundResource(R.drawable.shape_wawa_duihuan);
            }
            tv_title.setText(mDynamic.title);
            // The price string is shown with the chosen unit text appended, e.g. "100" followed by
            // that unit.
            tv_price.setText(mDynamic.price + dw);
            tv_name.setText(mDynamic.title);
            tv_des.setText(mDynamic.subtitle);
            mAdvs = mDynamic.getImgs();
            // The banner is configured only once; later calls refresh just the texts.
            if (mAdvAdapter == null) {
                // Setting the height to the screen width makes the banner square.
                cb_adv.getLayoutParams().height = DisplayUtil.getDisplayMetrics(this).widthPixels;
                mAdvAdapter = new AdvAdapter(this, mAdvs);
                cb_adv.setPageAdapter(mAdvAdapter);
                // A single image gets no indicator and never starts turning. Two or more get a
                // bottom-centered indicator and loop, turning every 5000 ms.
                if (mAdvs.size() == 1) {
                    cb_adv.setPointViewVisible(false);
                } else {
                    cb_adv.setPageIndicatorOrientation(ConvenientBanner.PageIndicatorOrientation.HORIZONTAL);
                    cb_adv.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.BOTTOM, ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                    cb_adv.setPointViewVisible(true);
                    cb_adv.setPageIndicator(new int[]{R.drawable.shape_indicator_no, R.drawable.shape_indicator_on}, mAdvs.size());
                    cb_adv.setCanLoop(true);
                    cb_adv.startTurning(5000L);
                }
            }
        }
    }

    //查询用户信息回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfo userInfo) {
        // Category "ww" compares the price with point, other categories with totalintegral, both
        // read from the app's stored user info rather than the event. Values are parsed as whole
        // numbers. Price "120" with balance "80" gives 80 < 120 and shows the shortage dialog,
        // while balance "120" goes on to the address query. A null or non-integer value such as
        // "12.5" throws and is treated as a shortage.
        if ("ww".equals(mDynamic.category)) {//抓娃娃
            String price = mDynamic.price;
            String point = App.getApp().getUserInfo().point;
            try {
                long need = Long.valueOf(price);//需要
                long has = Long.valueOf(point);//拥有
                if (has < need) {
                    dismissProgress();
                    //jifen不足
                    showPointTip();
                } else {
                    queryMyAddress();
                }
            } catch (Exception e) {
                dismissProgress();
                showPointTip();
            }
        } else {
            //繁荣值
            String price = mDynamic.price;
            String point = App.getApp().getUserInfo().totalintegral;
            try {
                long need = Long.valueOf(price);//需要
                long has = Long.valueOf(point);//拥有
                if (has < need) {
                    dismissProgress();
                    //繁荣值不足
                    showFnzTip();
                } else {
                    queryMyAddress();
                }
            } catch (Exception e) {
                dismissProgress();
                showFnzTip();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoAddress(NoAddressData data) {
        showNoAdress();
    }

    private void showNoAdress() {
        if (mNoAdressTip == null) {
            mNoAdressTip = new NoAddressTipDialog(this);
            mNoAdressTip.setTipListener(new NoAddressTipDialog.NoAddressTipListener() {
                                            @Override
                                            public void onConfirm() {
                                                // Confirm only opens the address screen; nothing
                                                // here resumes the purchase, so the user taps buy
                                                // again once an address exists.
                                                ShouHuoAddressActivity.startFrom(WaWaDetailActivity.this);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        }
            );
        }
        mNoAdressTip.show();
    }

    private void showPointTip() {
        if (mPointNoTip == null) {
            mPointNoTip = new PointNotEnoughDialog(this);
        }
        mPointNoTip.show();
    }

    private void showFnzTip() {
        if (mFnzNoTip == null) {
            mFnzNoTip = new NotEnoughDialog(this);
        }
        mFnzNoTip.show();
    }


    /**
     * Reached once an address exists; it only shows the confirm dialog, and payment starts from
     * that dialog's confirm.
     */
    private void buy() {
        showPayTip();
    }

    private void showPayTip() {
        if (mWaWaCountTip == null) {
            mWaWaCountTip = new WaWaPayTipDialog(this);
            mWaWaCountTip.setListener(new WaWaPayTipDialog.PayTipCallback() {
                @Override
                public void onConfirm() {
                    // The amount charged is this app-config value, not mDynamic.price.
                    payRMB = App.getApp().getAppConfig().zww_express_money;//邮费
                    showPayDialog();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        mWaWaCountTip.show();
    }

    private void initWebview() {
        WebSettings settings = webView.getSettings();
        // A wide viewport combined with overview mode fits the loaded HTML to the screen width.
        settings.setUseWideViewPort(true);


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUserAgentString("User-Agent:Android");
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true);


    }

    /**
     * 查询地址
     */
    private AddressDetail mAddressDetail;

    /**
     * Requests the address with no parameters. A non-"200" reply leaves mAddressDetail as an
     * earlier call set it, so an address found before still counts. No address or an empty
     * shouhuo_address posts NoAddressData; otherwise GoPayData is posted. Every path dismisses the
     * progress shown on the buy tap.
     */
    private void queryMyAddress() {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/fahuo_address?", (RequestParam) null, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    AddressResponse response = new Gson().fromJson(result, AddressResponse.class);
                    if (response.getApi_code().equals("200")) {
                        mAddressDetail = response.data;
                    }

                    if (mAddressDetail == null || TextUtils.isEmpty(mAddressDetail.shouhuo_address)) {
                        EventBus.getDefault().post(new NoAddressData());
                        dismissProgress();
                    } else {
                        dismissProgress();
                        EventBus.getDefault().post(goPayData);
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                    dismissProgress();
                }
            }
        });
    }

    /**
     * Continues the flow once the address check has passed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoPayEvent(GoPayData goPayData) {
        buy();
    }


    /**
     * Created and registered on the first WeChat payment, then reused.
     */
    private IWXAPI WXApi;

    /**
     * Only a successful result shows the success dialog; a failed one is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(WXPayData event) {
        if (event.success) {
            showPaySuccessTip();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(AliPayData event) {
        if (event.success) {
            showPaySuccessTip();
        }
    }

    private void showPaySuccessTip() {
        if (mPaySuccessTip == null) {
            mPaySuccessTip = new WaWaPaySuccessDialog(this);
        }
        mPaySuccessTip.show();
    }

    /**
     * Both choices send the same charge parameters except par1, "wx" or "zfb".
     */
    private void showPayDialog() {
        if (payTypeDialog == null) {
            payTypeDialog = new PayTypeDialog(this);
            payTypeDialog.setPayTypeListener(new PayTypeDialog.PayTypeListener() {
                @Override
                public void onWxPay() {//微信支付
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


    /**
     * Requests a WeChat order for payRMB and the item id. On "200" the reply's fields are copied
     * into a PayReq and handed to the WeChat app. The success dialog appears only when a WXPayData
     * event with success arrives.
     */
    private void wxPay() {
        // The API object is created once and registered before its first sendReq.
        if (WXApi == null) {
            WXApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
            WXApi.registerApp("WX_APP_ID_PLACEHOLDER");
        }
        ActionParam actionParam = new ActionParam();
        actionParam.addParam("amount", payRMB);
        actionParam.addParam("par1", "wx");
        actionParam.addParam("par2", "android");
        actionParam.addParam("showuserid", mDynamicId);
        actionParam.addParam("paytype", "youfei_goods");

        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge?", actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    WxPayResponse response = new Gson().fromJson(result, WxPayResponse.class);
                    if (response.getApi_code().equals("200")) {

                        PayReq req = new PayReq();
                        req.appId = response.appid;
                        req.partnerId = response.partnerid;
                        req.prepayId = response.prepayid;
                        req.nonceStr = response.noncestr;
                        req.timeStamp = response.timestamp;
                        req.packageValue = response.packageValue;
                        req.sign = response.sign;

                        WXApi.sendReq(req);

                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * Builds the same order as URL parameters and opens it in WebActivity instead of going through
     * the app SDK.
     */
    private void wxH5Pay() {
        ActionParam actionParam = new ActionParam();
        actionParam.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        actionParam.addParam("from", "android");
        actionParam.addParam("type", "weixin");
        actionParam.addParam("paytype", "youfei_goods");
        actionParam.addParam("showuserid", mDynamicId);
        actionParam.addParam("amount", payRMB);

        ArrayList<RequestParam.ParamKV> kvs = actionParam.getParams();
        String param = "";
        // Pairs are joined in insertion order with "&" before every pair but the first, e.g.
        // extra=N_10&from=android&type=weixin&paytype=youfei_goods&showuserid=ID&amount=10.
        for (int i = 0; i < kvs.size(); i++) {
            RequestParam.ParamKV param1 = kvs.get(i);
            if (i == 0) {
                param += param1.getKey() + "=" + param1.getValue();
            } else {
                param += "&" + param1.getKey() + "=" + param1.getValue();
            }
        }

        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + param);

        WebActivity.startFrom(WaWaDetailActivity.this, intent);
    }

    /**
     * Requests an Alipay order. On "200" the reply's order and merchant fields go as extras to
     * AliPayActivity, with payRMB as the price.
     */
    private void aliPay() {
        ActionParam actionParam = new ActionParam();
        actionParam.addParam("amount", payRMB);
        actionParam.addParam("par1", "zfb");
        actionParam.addParam("par2", "android");
        actionParam.addParam("showuserid", mDynamicId);
        actionParam.addParam("paytype", "youfei_goods");

        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge?", actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    AliPayResponse response = new Gson().fromJson(result, AliPayResponse.class);
                    if (response.getApi_code().equals("200")) {

                        Intent intent = new Intent(WaWaDetailActivity.this, AliPayActivity.class);
                        intent.putExtra("price", payRMB);
                        intent.putExtra("orderid", response.orderid);
                        intent.putExtra("body", response.info_order);
                        intent.putExtra("notifyurl", response.notify_url);

                        intent.putExtra("partner", response.partner);
                        intent.putExtra("private", response.private_key);
                        intent.putExtra("seller", response.seller_email);

                        startActivity(intent);
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }

            }
        });
    }

    /**
     * Same as wxH5Pay, with type alipay in place of weixin.
     */
    private void aliH5Pay() {
        ActionParam actionParam = new ActionParam();
        actionParam.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        actionParam.addParam("from", "android");
        actionParam.addParam("type", "alipay");
        actionParam.addParam("paytype", "youfei_goods");
        actionParam.addParam("showuserid", mDynamicId);
        actionParam.addParam("amount", payRMB);

        ArrayList<RequestParam.ParamKV> kvs = actionParam.getParams();
        String param = "";
        for (int i = 0; i < kvs.size(); i++) {
            RequestParam.ParamKV param1 = kvs.get(i);
            if (i == 0) {
                param += param1.getKey() + "=" + param1.getValue();
            } else {
                param += "&" + param1.getKey() + "=" + param1.getValue();
            }
        }

        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + param);

        WebActivity.startFrom(WaWaDetailActivity.this, intent);
    }


    /**
     * Binds each image path to one banner page and loads the full URL from ApiUrls.getImageUrl at
     * original size.
     */
    private class AdvAdapter extends BaseBannerAdapter<BannerViewHolder, String> {

        public AdvAdapter(Context context, ArrayList<String> datas) {
            super(context, datas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_wawa_banner, parent, false);
        }

        @Override
        public BannerViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new BannerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BannerViewHolder holder, int position) {
            String data = getItem(position);
            ImageLoader.loadOriginal(getContext(), holder.bannerImage, ApiUrls.getImageUrl(data));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Holds one banner page's image view, looked up once when the item view is created.
     */
    private class BannerViewHolder extends BaseBannerHolder {
        public ImageView bannerImage;

        public BannerViewHolder(View view) {
            super(view);
            bannerImage = view.findViewById(R.id.iv_adv);
        }
    }
}
