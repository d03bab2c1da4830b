// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served): there is no Alipay app or
// server here, so every payment answers resultStatus 6001 (cancelled by the user). Only tests may
// set resultStatus to "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
