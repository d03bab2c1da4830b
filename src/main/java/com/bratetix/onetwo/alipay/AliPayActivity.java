package com.bratetix.onetwo.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bratetix.onetwo.R;

import org.greenrobot.eventbus.EventBus;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Alipay mobile pay for an order the server made (extras price, orderid, body, notifyurl, partner,
 * private, seller): signs the order with the merchant key, hands it to the Alipay SDK, then posts
 * AliPayData (success only on resultStatus 9000) and closes.
 */
public class AliPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        String orderInfo = "partner=\"" + it.getStringExtra("partner") + "\""
                + "&seller_id=\"" + it.getStringExtra("seller") + "\""
                + "&out_trade_no=\"" + it.getStringExtra("orderid") + "\""
                + "&subject=\"" + it.getStringExtra("body") + "\""
                + "&body=\"" + it.getStringExtra("body") + "\""
                + "&total_fee=\"" + it.getStringExtra("price") + "\""
                + "&notify_url=\"" + it.getStringExtra("notifyurl") + "\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        final String payInfo = orderInfo + "&sign=\"" + sign(orderInfo, it.getStringExtra("private"))
                + "\"&sign_type=\"RSA\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(AliPayActivity.this).pay(payInfo, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(result);
                    }
                });
            }
        }).start();
    }

    private void onPayResult(String result) {
        String status = result == null ? "" : result.replaceAll("(?s).*resultStatus=\\{([^}]*)\\}.*", "$1");
        AliPayData data = new AliPayData();
        data.success = "9000".equals(status);
        int tip = data.success ? R.string.Pay_tip_paid
                : "8000".equals(status) ? R.string.Pay_tip_confirming : R.string.Pay_tip_failed;
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(data);
        finish();
    }

    /**
     * SHA1withRSA signature of the order with the Base64 PKCS8 private key, URL-encoded; empty when
     * the key cannot be read.
     */
    private static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
            signature.update(content.getBytes("UTF-8"));
            return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
