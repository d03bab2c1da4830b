/*
 * Presents a screen offering two fixed payment amounts and starts a WeChat or Alipay payment for
 * the chosen one. Tapping iv_pay1 or iv_pay2 stores "1" or "2" in payRMB and opens a shared
 * PayTypeDialog. That dialog's callback then runs wxPay or aliPay, which post payRMB to the charge
 * endpoint. On an api_code of "200", they hand the returned order data to the WeChat SDK or to
 * AliPayActivity. payRMB is read when the request is built, so it must be set before the pay
 * dialog calls back. Network failures and unparsable replies end in a toast, and the activity sets
 * RESULT_OK whenever it is destroyed.
 */
package com.bratetix.onetwo.module.personal.wawa.jump;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.alipay.AliPayActivity;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.TransActivity;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.pay.AliPayResponse;
import com.bratetix.onetwo.pojo.pay.WxPayResponse;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;

public class FaHuoJumActivity extends TransActivity {
    private ImageView iv_pay1;
    private ImageView iv_pay2;
    private ImageView iv_close;
    /**
     * Holds the amount string chosen by the last tap and is shared by every payment method. It
     * stays null until a pay button is tapped.
     */
    private String payRMB;
    /**
     * Created on first use and then kept, so one dialog and one listener serve every later tap.
     */
    private PayTypeDialog payTypeDialog;
    public static void startFromResult(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(),FaHuoJumActivity.class);
        // Request code 18 is the value the fragment's onActivityResult will receive for this
        // screen.
        fragment.startActivityForResult(intent,18);
    }
    /**
     * Built lazily by the first wxPay call and then reused. The success callback dereferences it,
     * so it must exist before sendReq is called.
     */
    private IWXAPI WXApi;


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fahuojump);
    }

    @Override
    protected void onDestroy() {
        // -1 is the value of Activity.RESULT_OK. It is set on every destroy, whichever way the
        // screen was closed.
        setResult(-1);
        super.onDestroy();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_pay1 = (ImageView) findViewById(R.id.iv_pay1);
        iv_pay2 = (ImageView) findViewById(R.id.iv_pay2);
        iv_close = (ImageView) findViewById(R.id.iv_close);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_pay1.setOnClickListener(this);
        iv_pay2.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_pay1:
                // Kept as a string because it is sent unchanged as the amount parameter and as the
                // price extra.
                payRMB = "1";
                showPayDialog();
                break;
            case R.id.iv_pay2:
                payRMB = "2";
                showPayDialog();
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    private void showPayDialog() {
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
    private void wxPay(){
        // The API object is created and registered only on the first call, and later calls reuse
        // it.
        if(WXApi==null){
            WXApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID");
            WXApi.registerApp("YOUR_WX_APP_ID");
        }
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("amount",payRMB);
        param.addParam("par1","wx");
        param.addParam("par2","android");
        // Both methods use the same charge endpoint. par1 selects wx here versus zfb in aliPay,
        // and par2 marks the client platform.
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String rs) {
                try {
                    WxPayResponse response = (new Gson()).fromJson(rs, WxPayResponse.class);
                    // Only an api_code of exactly "200" counts as success. Any other code shows
                    // the text returned by getApi_msg, which is passed Balance_tip_1.
                    if (response.getApi_code().equals("200")) {
                        // Copies each field returned by the server into the SDK request unchanged.
                        // sendReq hands the request to the WeChat app, and this method does not
                        // wait for the payment's outcome.
                        PayReq request = new PayReq();
                        request.appId = response.appid;
                        request.partnerId = response.partnerid;
                        request.prepayId = response.prepayid;
                        request.nonceStr = response.noncestr;
                        request.timeStamp = response.timestamp;
                        request.packageValue = response.packageValue;
                        request.sign = response.sign;
                        WXApi.sendReq(request);
                    } else {
                        String msg = response.getApi_msg(getResources().getString(R.string.Balance_tip_1));
                        showToastShort(msg);
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }
    private void wxH5Pay() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        // extra joins the user number and the amount with an underscore. For example, a user
        // number of 1000 and an amount of "2" give 1000_2.
        param.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        param.addParam("from", "android");
        param.addParam("type", "weixin");
        param.addParam("amount", payRMB);

        ArrayList<RequestParam.ParamKV> list = param.getParams();
        // Joins the pairs in getParams order as key=value, separated by &, with no separator
        // before the first pair. For example, the two pairs from=android and type=weixin give
        // from=android&type=weixin.
        String reqdata = "";
        for (int i = 0; i < list.size(); i++) {
            RequestParam.ParamKV paramKV = list.get(i);
            if (i == 0) {
                reqdata = reqdata + paramKV.getKey() + "=" + paramKV.getValue();
            } else {
                reqdata = reqdata + "&" + paramKV.getKey() + "=" + paramKV.getValue();
            }
        }


        Intent intent = new Intent();
        // The payment runs as a web page, so the query string goes into the URL handed to
        // WebActivity rather than into a POST body.
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + reqdata);
        WebActivity.startFrom(this, intent);
    }

    private void aliPay(){
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("amount",payRMB);
        param.addParam("par1","zfb");
        param.addParam("par2","android");
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String rs) {
                try {
                    AliPayResponse response = (new Gson()).fromJson(rs, AliPayResponse.class);
                    // On success, the order details are passed as extras to AliPayActivity, which
                    // carries out the payment. The price extra reuses payRMB rather than any
                    // amount in the response.
                    if (response.getApi_code().equals("200")) {
                        Intent i = new Intent(FaHuoJumActivity.this, AliPayActivity.class);
                        i.putExtra("price", payRMB);
                        i.putExtra("orderid", response.orderid);
                        i.putExtra("body", response.info_order);
                        i.putExtra("notifyurl", response.notify_url);
                        i.putExtra("partner", response.partner);
                        i.putExtra("private", response.private_key);
                        i.putExtra("seller", response.seller_email);
                        startActivity(i);
                    } else {
                        String msg = response.getApi_msg(getResources().getString(R.string.Balance_tip_1));
                        showToastShort(msg);
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
            }
        });
    }

    private void aliH5Pay() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        param.addParam("from", "android");
        // Differs from wxH5Pay only in the type value, alipay.
        param.addParam("type", "alipay");
        param.addParam("amount", payRMB);

        ArrayList<RequestParam.ParamKV> list = param.getParams();
        String reqdata = "";
        for (int i = 0; i < list.size(); i++) {
            RequestParam.ParamKV paramKV = list.get(i);
            if (i == 0) {
                reqdata = reqdata + paramKV.getKey() + "=" + paramKV.getValue();
            } else {
                reqdata = reqdata + "&" + paramKV.getKey() + "=" + paramKV.getValue();
            }
        }


        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + reqdata);
        WebActivity.startFrom(this, intent);
    }
}
