package com.bratetix.onetwo.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Network change listener for versions before Android 7.0 (CONNECTIVITY_ACTION); posts a
 * NetWorkStatus like the NetworkCallback used from 7.0 on.
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        NetWorkStatus status = new NetWorkStatus();
        status.available = info != null && info.isConnected();
        EventBus.getDefault().post(status);
    }
}
