// Stand-in for Aliyun push com.alibaba.sdk.android.push.CloudPushService.
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    void bindAccount(String account, CommonCallback callback);
}
