// Stand-in for Aliyun push com.alibaba.sdk.android.push.noonesdk.PushServiceFactory, with no key
// and no push channel: binding an account answers success on the main thread.
package com.alibaba.sdk.android.push.noonesdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void bindAccount(String account, final CommonCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess("success");
                }
            });
        }
    };

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
