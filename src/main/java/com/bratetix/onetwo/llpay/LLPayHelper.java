package com.bratetix.onetwo.llpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.zenbevio.pay.aidl.IPayCallback;
import com.zenbevio.pay.aidl.IPayService;

import org.json.JSONObject;

/**
 * LianLian bank-card pay: binds the pay plug-in's service (intent action IPayService) in this app,
 * runs pay(order json) on a worker thread and hands the plug-in's answer JSON (ret_code, ret_msg,
 * result_pay) to the handler as msg.obj with the caller's what. The plug-in opens its own pages
 * through the callback.
 */
public class LLPayHelper {
    private final Object lock = new Object();
    private IPayService payService;
    private Activity activity;
    private boolean paying;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock) {
                payService = IPayService.Stub.asInterface(service);
                lock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            payService = null;
        }
    };

    private final IPayCallback callback = new IPayCallback.Stub() {
        @Override
        public void startActivity(String packageName, String className, int callingPid, Bundle bundle) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("CallingPid", callingPid);
            intent.putExtras(bundle);
            intent.setClassName(packageName, className);
            activity.startActivity(intent);
        }
    };

    /**
     * Returns false while an earlier payment of this helper is still running. isTestServer marks
     * the order test_mode 1 (the plug-in's test environment).
     */
    public boolean pay(final String content, final Handler handler, final int what, Activity activity, boolean isTestServer) {
        if (paying) {
            return false;
        }
        paying = true;
        this.activity = activity;
        final Context app = activity.getApplicationContext();
        String order = content;
        try {
            if (isTestServer) {
                order = new JSONObject(content).put("test_mode", "1").toString();
            }
        } catch (Exception e) {
            // the plug-in answers an unreadable order itself
        }
        Intent intent = new Intent(IPayService.class.getName()).setPackage(app.getPackageName());
        if (payService == null && !app.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            answer(handler, what, failure("pay plug-in not found"));
            return true;
        }
        final String request = order;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    synchronized (lock) {
                        while (payService == null) {
                            lock.wait();
                        }
                    }
                    payService.registerCallback(callback);
                    result = payService.pay(request);
                    payService.unregisterCallback(callback);
                } catch (Exception e) {
                    result = failure(e.toString());
                }
                try {
                    app.unbindService(connection);
                } catch (Exception e) {
                    // already unbound
                }
                payService = null;
                answer(handler, what, result);
            }
        }).start();
        return true;
    }

    private void answer(Handler handler, int what, String result) {
        paying = false;
        handler.sendMessage(handler.obtainMessage(what, result));
    }

    private static String failure(String msg) {
        try {
            return new JSONObject().put("ret_code", "9999").put("ret_msg", msg).toString();
        } catch (Exception e) {
            return "{\"ret_code\":\"9999\"}";
        }
    }
}
