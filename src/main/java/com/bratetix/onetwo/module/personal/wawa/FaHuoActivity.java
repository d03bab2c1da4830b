/*
 * Shows the user's saved shipping address in a read-only form and requests shipment, taking a
 * shipping fee first when one was passed in. queryMyAddress fetches the address, and the result
 * reaches showInfo through a MyAddressData event. A cascading province, city and district picker
 * is fed by synchronous district searches on a cached thread pool. Finished searches post
 * AMapQueryData, which reopens the picker at the next level. submit validates the form and saves
 * it through App. It then requests shipment directly or opens a WeChat/Alipay payment choice, and
 * a successful pay result event finishes the activity.
 */
package com.bratetix.onetwo.module.personal.wawa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.alipay.AliPayActivity;
import com.bratetix.onetwo.alipay.AliPayData;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.AddressConfig;
import com.bratetix.onetwo.module.personal.shouhuoaddress.AMapQueryData;
import com.bratetix.onetwo.module.personal.shouhuoaddress.CityChooseDialog;
import com.bratetix.onetwo.module.personal.shouhuoaddress.ShouHuoAddressActivity;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.pay.AliPayResponse;
import com.bratetix.onetwo.pojo.pay.WxPayResponse;
import com.bratetix.onetwo.pojo.personal.AddressDetail;
import com.bratetix.onetwo.pojo.personal.AddressResponse;
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.wxapi.WXPayData;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaHuoActivity extends BaseActivity {

    /**
     * Picker levels; currentLevel holds one of these and decides both which list the dialog shows
     * and which field a selection fills.
     */
    private static final int LEVEL_PROVINCE = 0;
    private static final int LEVEL_CITY = 1;
    private static final int LEVEL_DISCTRICT = 2;
    private ImageView iv_back;
    private TextView tv_submit;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_address;
    private TextView tv_province;
    private TextView tv_city;
    private TextView tv_district;
    private EditText et_detail;
    private TextView et_post;
    private TextView tv_money;
    /**
     * Fee from the "money" extra; null when started through the one-argument startFrom, which
     * submit treats the same as "0".
     */
    private String payRMB;

    /**
     * Opens the screen without a fee, so submit goes straight to the shipment request with no
     * payment step.
     */
    public static void startFrom(Context context) {
        Intent intent = new Intent(context, FaHuoActivity.class);
        context.startActivity(intent);
    }

    public static void startFrom(Context context, String payRMB) {
        Intent intent = new Intent(context, FaHuoActivity.class);
        intent.putExtra("money", payRMB);
        context.startActivity(intent);
    }

    private String province;
    private String city;
    private String post;
    private CityChooseDialog mCityChooseDialog;
    private String district;
    private IWXAPI WXApi;
    private PayTypeDialog payTypeDialog;
    /**
     * Set once WeChat pay is chosen; from then on every onResume finishes the activity, whatever
     * the payment outcome.
     */
    private boolean isH5Click = false;
    /**
     * One reused instance posted as a signal only; the subscriber ignores its content and reads
     * mAddressDetail instead.
     */
    private MyAddressData myAddressData = new MyAddressData();
    private AddressDetail mAddressDetail;
    private TextView tv_edit;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fahuo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy; without registration, the address and district
        // results posted from background callbacks would never reach the @Subscribe methods below.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // Stays null when the extra is absent; onInitViews shows it as is in tv_money.
        payRMB = intent.getStringExtra("money");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Disabling every field keeps the form display-only; the address itself is edited in
        // ShouHuoAddressActivity, reached through tv_edit.
        et_name.setEnabled(false);
        et_phone.setEnabled(false);
        et_address.setEnabled(false);
        et_detail.setEnabled(false);
        et_post.setEnabled(false);
        tv_province.setEnabled(false);
        tv_city.setEnabled(false);
        tv_district.setEnabled(false);

        // Loads the province list once in the background; until it arrives, a province-level
        // picker request returns without showing anything.
        queryAllProvince();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isH5Click) {
            finish();
        }
        // Refetches on every resume, so changes made in ShouHuoAddressActivity appear when the
        // user comes back.
        queryMyAddress();

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_district = (TextView) findViewById(R.id.tv_district);
        et_detail = (EditText) findViewById(R.id.et_detail);
        et_post = (TextView) findViewById(R.id.et_post);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        tv_money.setText(payRMB);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_province.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_district.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // City and district clicks fall back a level when the parent is missing. A district click
        // with no city forwards to the city click, which can forward again to the province picker.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
            case R.id.tv_province:
                currentLevel = LEVEL_PROVINCE;
                showCityChooseDialog();
                break;
            case R.id.tv_city:
                if (TextUtils.isEmpty(province)) {
                    tv_province.callOnClick();
                    return;
                }
                currentLevel = LEVEL_CITY;
                showCityChooseDialog();
                break;
            case R.id.tv_district:
                if (TextUtils.isEmpty(city)) {
                    tv_city.callOnClick();
                    return;
                }
                currentLevel = LEVEL_DISCTRICT;
                showCityChooseDialog();
                break;
            case R.id.tv_edit:
                ShouHuoAddressActivity.startFrom(this);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops the search pool so no queued district search keeps running after the activity and
        // its event subscription are gone.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * Does nothing until an address has been loaded. Each non-empty province or city starts a
     * background search so the picker lists match the shown address, and both searches may run at
     * once. currentLevel is not changed here, so while it is still LEVEL_PROVINCE the resulting
     * onQueryDone calls only update district visibility and open no dialog.
     */
    private void showInfo() {
        if (mAddressDetail == null) {
            return;
        }
        et_name.setText(mAddressDetail.shouhuo_name);
        et_phone.setText(mAddressDetail.shouhuo_mobile);
        if (!TextUtils.isEmpty(mAddressDetail.province)) {
            tv_province.setText(mAddressDetail.province);
            province = mAddressDetail.province;
            queryCity(province);
        }
        if (!TextUtils.isEmpty(mAddressDetail.city)) {
            tv_city.setText(mAddressDetail.city);
            city = mAddressDetail.city;
            queryDisctricts(city);
        }
        if (!TextUtils.isEmpty(mAddressDetail.area)) {
            tv_district.setText(mAddressDetail.area);
            district = mAddressDetail.area;
        }
        et_detail.setText(mAddressDetail.shouhuo_address);
    }

    /**
     * Written by the click handlers and the selection listener, and read when a search finishes to
     * decide which dialog to reopen.
     */
    private int currentLevel = LEVEL_PROVINCE;

    /**
     * Filled by pool threads and read on the main thread; each list stays null until its first
     * successful search.
     */
    private ArrayList<String> mAllProvinces;
    private ArrayList<String> mNowCities;
    private ArrayList<String> mNowDisctricts;

    /**
     * Returns silently only when the list for the current level is missing or empty; lists for
     * other levels are irrelevant. Example: at LEVEL_CITY with mAllProvinces null but three cities
     * loaded, the dialog still shows the three cities.
     */
    private void showCityChooseDialog() {
        if (mAllProvinces == null || mAllProvinces.size() == 0) {
            if (currentLevel == LEVEL_PROVINCE) {
                return;
            }
        }
        if (mNowCities == null || mNowCities.size() == 0) {
            if (currentLevel == LEVEL_CITY) {
                return;
            }
        }
        if (mNowDisctricts == null || mNowDisctricts.size() == 0) {
            if (currentLevel == LEVEL_DISCTRICT) {
                return;
            }
        }

        // The dialog and its listener are built once; the listener reads currentLevel when a
        // selection happens, not when it was created.
        if (mCityChooseDialog == null) {
            mCityChooseDialog = new CityChooseDialog(this);
            mCityChooseDialog.setOnCitySelectedListener(new CityChooseDialog.OnCitySelectedListener() {
                @Override
                public void onCitySelected(String city) {
                    // A province pick clears the chosen city and district and moves to LEVEL_CITY.
                    // It then searches for that province's cities, and when that finishes
                    // onQueryDone reopens the dialog one level down. mNowCities keeps the previous
                    // province's cities until the new search replaces it.
                    if (currentLevel == LEVEL_PROVINCE) {
                        province = city;
                        tv_province.setText(province);
                        currentLevel = LEVEL_CITY;
                        FaHuoActivity.this.city = null;
                        tv_city.setText(getResources().getString(R.string.ShouHuo_txt_10));

                        district = null;
                        tv_district.setText(getResources().getString(R.string.ShouHuo_txt_11));
                        tv_district.setVisibility(View.VISIBLE);
                        needDisctrict = true;

                        queryCity(province);
                    } else if (currentLevel == LEVEL_CITY) {
                        FaHuoActivity.this.city = city;
                        FaHuoActivity.this.tv_city.setText(FaHuoActivity.this.city);
                        currentLevel = LEVEL_DISCTRICT;

                        district = null;
                        tv_district.setText(getResources().getString(R.string.ShouHuo_txt_11));

                        queryDisctricts(FaHuoActivity.this.city);
                    } else {
                        // Final level: only the district changes, and currentLevel stays at
                        // LEVEL_DISCTRICT.
                        district = city;
                        FaHuoActivity.this.tv_district.setText(FaHuoActivity.this.district);
                    }
                }
            });
        }
        if (currentLevel == LEVEL_PROVINCE) {
            mCityChooseDialog.setCities(mAllProvinces);
        } else if (currentLevel == LEVEL_CITY) {
            mCityChooseDialog.setCities(mNowCities);
        } else {
            mCityChooseDialog.setCities(mNowDisctricts);
        }
        mCityChooseDialog.show();
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. The phone check only
     * tests for exactly 11 characters, and district is required only while needDisctrict is true.
     */
    private void submit() {
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_1));
            return;
        }
        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_2));
            return;
        }
        if (phone.length() != 11) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_4));
            return;
        }
        if (TextUtils.isEmpty(province)) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_3));
            return;
        }
        if (TextUtils.isEmpty(city)) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_3));
            return;
        }
        if (TextUtils.isEmpty(district) && needDisctrict) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_3));
            return;
        }
        String detail = et_detail.getText().toString();
        if (TextUtils.isEmpty(detail)) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_3));
            return;
        }

        // Parts are joined with no separator; e.g. province "P", city "C", district "D" and detail
        // "X" give "PCDX", or "PCX" when needDisctrict is false.
        et_address.setText(province + city + (needDisctrict ? district : "") + detail);
        String address = et_address.getText().toString();
        if (TextUtils.isEmpty(address)) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_3));
            return;
        }
        // The postcode is taken as is and may be empty; it is never validated.
        post = et_post.getText().toString();
        AddressConfig addressConfig = new AddressConfig();
        addressConfig.name = name;
        addressConfig.phone = phone;
        addressConfig.province = province;
        addressConfig.city = city;
        addressConfig.district = district;
        addressConfig.detail = detail;
        addressConfig.post = post;
        addressConfig.address = address;
        // Saved locally before the shipment request or payment, so the config is stored even if
        // payment is abandoned or fails.
        App.getApp().saveAddresspConfig(addressConfig);

        // Exact string test: null, "" or "0" skip payment, while a value like "0.00" still opens
        // the payment dialog.
        if(TextUtils.isEmpty(payRMB)||"0".equals(payRMB)){
            shenQingFaHuo();
            return;
        }
        showPayDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXPayResult(WXPayData data) {
        if (data.success) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_6));
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAliPayResult(AliPayData data) {
        if (data.success) {
            showToastShort(getResources().getString(R.string.ShouHuo_tip_6));
            finish();
        }
    }

    /**
     * A GET with no parameters; an api_code of "200" means success. A null api_code makes equals
     * throw, which lands in the catch and shows the parse-error toast. getApi_msg is passed a
     * local string for each branch.
     */
    private void shenQingFaHuo() {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/mydolls_fahuo?", null, new HttpCallback() {
            @Override
            public void onFailure(Throwable tr) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    ResponseResult responseResult = new Gson().fromJson(result, ResponseResult.class);
                    if (responseResult.getApi_code().equals("200")) {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.ShouHuo_tip_6)));
                        finish();
                    } else {
                        showToastShort(responseResult.getApi_msg(getResources().getString(R.string.Edit_tip_3)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }

            }
        });

    }

    /**
     * The dialog and its listener are created once and reused. For WeChat the flag is set after
     * the charge request has only been started, so the next onResume closes the screen.
     */
    private void showPayDialog() {
        if (payTypeDialog == null) {
            payTypeDialog = new PayTypeDialog(this);
            payTypeDialog.setPayTypeListener(new PayTypeDialog.PayTypeListener() {

                @Override
                public void onWxPay() {

                    wxPay();
                    isH5Click = true;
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
     * The WeChat API object is created and registered once, then reused for later payments.
     */
    private void wxPay() {
        if (WXApi == null) {
            WXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");//微信
            WXApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        // par1 picks the channel ("wx" here, "zfb" in aliPay), and paytype "youfei" is sent by
        // every charge and H5 request here.
        actionParam.addParam("amount", payRMB);
        actionParam.addParam("par1", "wx");
        actionParam.addParam("par2", "android");
        actionParam.addParam("paytype", "youfei");
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge?", actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable tr) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {

                try {
                    WxPayResponse wxPayResponse = new Gson().fromJson(result, WxPayResponse.class);
                    if (wxPayResponse.getApi_code().equals("200")) {//正确
                        // Each prepay field returned by the server is copied into the SDK request
                        // and sent to the WeChat app; the outcome comes back later as a WXPayData
                        // event handled by onWXPayResult.
                        PayReq request = new PayReq();
                        request.appId = wxPayResponse.appid;
                        request.partnerId = wxPayResponse.partnerid;
                        request.prepayId = wxPayResponse.prepayid;
                        request.nonceStr = wxPayResponse.noncestr;
                        request.timeStamp = wxPayResponse.timestamp;
                        request.packageValue = wxPayResponse.packageValue;
                        request.sign = wxPayResponse.sign;
                        WXApi.sendReq(request);
                    } else {//错误
                        showToastShort(wxPayResponse.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    /**
     * 微信H5支付，在WebActivity中打开支付页面
     */
    private void wxH5Pay() {
        // Joins the parameters in insertion order with "&" and no leading "&". With usernumber 7
        // and fee "9" this gives "extra=7_9&from=android&paytype=youfei&type=weixin&amount=9",
        // which is appended to the h5pay path and opened in WebActivity.
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        actionParam.addParam("from", "android");
        actionParam.addParam("paytype", "youfei");
        actionParam.addParam("type", "weixin");
        actionParam.addParam("amount", payRMB);
        ArrayList<RequestParam.ParamKV> allp = actionParam.getParams();
        String url = "";
        for (int i = 0; i < allp.size(); i++) {
            RequestParam.ParamKV paramKV = allp.get(i);
            if (i == 0) {
                url += paramKV.getKey() + "=" + paramKV.getValue();
            } else {
                url += "&" + paramKV.getKey() + "=" + paramKV.getValue();
            }
        }
        Intent callIntent = new Intent();
        callIntent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + url);
        WebActivity.startFrom(this, callIntent);
    }

    /**
     * Same charge request as wxPay but with channel "zfb". A "200" reply starts AliPayActivity
     * with the order fields as extras; its outcome comes back as an AliPayData event handled by
     * onAliPayResult.
     */
    private void aliPay() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("amount", payRMB);
        actionParam.addParam("par1", "zfb");
        actionParam.addParam("par2", "android");
        actionParam.addParam("paytype", "youfei");
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge?", actionParam, new HttpCallback() {
            @Override
            public void onFailure(Throwable tr) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    AliPayResponse aliPayResponse = new Gson().fromJson(result, AliPayResponse.class);
                    if (aliPayResponse.getApi_code().equals("200")) {//正确
                        Intent intent = new Intent(FaHuoActivity.this, AliPayActivity.class);
                        intent.putExtra("price", payRMB);
                        intent.putExtra("orderid", aliPayResponse.orderid);
                        intent.putExtra("body", aliPayResponse.info_order);
                        intent.putExtra("notifyurl", aliPayResponse.notify_url);
                        intent.putExtra("partner", aliPayResponse.partner);
                        intent.putExtra("private", aliPayResponse.private_key);
                        intent.putExtra("seller", aliPayResponse.seller_email);
                        startActivity(intent);
                    } else {//错误
                        showToastShort(aliPayResponse.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });

    }


    /**
     * Builds the same kind of query string as wxH5Pay with type "alipay"; its parameter order puts
     * type before paytype.
     */
    private void aliH5Pay() {
        HttpClient.ActionParam actionParam = new HttpClient.ActionParam();
        actionParam.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        actionParam.addParam("from", "android");
        actionParam.addParam("type", "alipay");
        actionParam.addParam("paytype", "youfei");
        actionParam.addParam("amount", payRMB);
        ArrayList<RequestParam.ParamKV> allp = actionParam.getParams();
        String url = "";
        for (int i = 0; i < allp.size(); i++) {
            RequestParam.ParamKV paramKV = allp.get(i);
            if (i == 0) {
                url += paramKV.getKey() + "=" + paramKV.getValue();
            } else {
                url += "&" + paramKV.getKey() + "=" + paramKV.getValue();
            }
        }
        Intent callIntent = new Intent();
        callIntent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + url);
        WebActivity.startFrom(this, callIntent);
    }

    /**
     * Failure, a non-200 code and a parse error all still post the event, so showInfo always runs.
     * In those cases mAddressDetail keeps its previous value, and on the first load it is null, so
     * nothing is shown.
     */
    private void queryMyAddress() {
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/fahuo_address?", null, new HttpCallback() {
            @Override
            public void onFailure(Throwable tr) {
                EventBus.getDefault().post(myAddressData);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    AddressResponse addressResponse = new Gson().fromJson(result, AddressResponse.class);
                    if (addressResponse.getApi_code().equals("200")) {
                        mAddressDetail = addressResponse.data;
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(myAddressData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMyAddress(MyAddressData myAddressData) {
        showInfo();
    }


    private ExecutorService mExecutorService;

    /**
     * The pool is created lazily by whichever query runs first and shared by all three.
     */
    private void queryAllProvince() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // The null check inside the task makes the search happen only until a list has
                // been built. No event is posted, so a province picker request made before it
                // completes stays closed until the user clicks again.
                if (mAllProvinces == null) {
                    DistrictSearch districtSearch = new DistrictSearch(getApplicationContext());
                    DistrictSearchQuery query = new DistrictSearchQuery();
                    query.setKeywords("中国");//传入关键字
                    query.setShowBoundary(false);//是否返回边界值
                    districtSearch.setQuery(query);
                    try {
                        // The search blocks, which is why it runs on the pool thread. The first
                        // result's sub-districts are taken as the provinces, and any exception
                        // leaves mAllProvinces null.
                        DistrictResult districtResult = districtSearch.searchDistrict();//同步搜索
                        DistrictItem districtItem = districtResult.getDistrict().get(0);
                        ArrayList<DistrictItem> districtItemList = new ArrayList<>(districtItem.getSubDistrict());
                        if (districtItemList != null && districtItemList.size() != 0) {
                            mAllProvinces = new ArrayList<>();
                            for (DistrictItem item : districtItemList) {
                                mAllProvinces.add(item.getName());
                            }
                        }
                    } catch (Exception e) {

                    }

                }
            }
        });
    }

    /**
     * Replaces mNowCities only when the search returns a non-empty list; otherwise the earlier
     * list stays. The event is posted even after an exception, so onQueryDone always runs.
     */
    private void queryCity(final String keyword) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {

                DistrictSearch districtSearch = new DistrictSearch(getApplicationContext());
                DistrictSearchQuery query = new DistrictSearchQuery();
                query.setKeywords(keyword);//传入关键字
                query.setShowBoundary(false);//是否返回边界值
                districtSearch.setQuery(query);
                try {
                    DistrictResult districtResult = districtSearch.searchDistrict();//同步搜索
                    DistrictItem districtItem = districtResult.getDistrict().get(0);
                    ArrayList<DistrictItem> districtItemList = new ArrayList<>(districtItem.getSubDistrict());
                    if (districtItemList != null && districtItemList.size() != 0) {
                        mNowCities = new ArrayList<>();
                        for (DistrictItem item : districtItemList) {
                            mNowCities.add(item.getName());
                        }
                    }
                } catch (Exception e) {

                }
                EventBus.getDefault().post(aMapQueryData);
            }
        });

    }

    private void queryDisctricts(final String keyword) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {

                DistrictSearch districtSearch = new DistrictSearch(getApplicationContext());
                DistrictSearchQuery query = new DistrictSearchQuery();
                query.setKeywords(keyword);//传入关键字
                query.setShowBoundary(false);//是否返回边界值
                districtSearch.setQuery(query);

                // Reset before searching so a stale district list is never shown. An empty result
                // clears needDisctrict; an exception leaves it true with a null list, so the
                // district dialog stays closed.
                mNowDisctricts = null;
                needDisctrict = true;
                try {
                    DistrictResult districtResult = districtSearch.searchDistrict();//同步搜索
                    DistrictItem districtItem = districtResult.getDistrict().get(0);
                    ArrayList<DistrictItem> districtItemList = new ArrayList<>(districtItem.getSubDistrict());
                    if (districtItemList != null && districtItemList.size() != 0) {
                        mNowDisctricts = new ArrayList<>();
                        for (DistrictItem item : districtItemList) {
                            mNowDisctricts.add(item.getName());
                        }
                    } else {
                        // A city with no sub-districts: onQueryDone hides the district field,
                        // submit stops requiring a district, and the district is left out of the
                        // joined address.
                        needDisctrict = false;
                    }
                } catch (Exception e) {

                }
                EventBus.getDefault().post(aMapQueryData);
            }
        });

    }


    /**
     * Written on pool threads by queryDisctricts and read on the main thread by onQueryDone and
     * submit.
     */
    private boolean needDisctrict = true;
    /**
     * Shared signal instance posted by the city and district searches; its content is not read.
     */
    private AMapQueryData aMapQueryData = new AMapQueryData();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryDone(AMapQueryData aMapQueryData) {
        if (!needDisctrict) {
            tv_district.setVisibility(View.INVISIBLE);
        } else {
            tv_district.setVisibility(View.VISIBLE);
        }
        if (currentLevel == LEVEL_PROVINCE) {
            return;
        }
        if (currentLevel == LEVEL_CITY) {
            showCityChooseDialog();
        } else {
            showCityChooseDialog();
        }
    }
}
