package com.zenbevio.secure.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.SparseArray;

import com.zenbevio.pay.aidl.IPayService;
import com.zenbevio.secure.images.DeviceInfo2;
import com.zenbevio.secure.images.PayProcessHelper;
import com.zenbevio.secure.images.PaySessionRegistry;
import com.zenbevio.secure.model.OrderInfo;
import com.zenbevio.secure.model.PaymentSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound service that runs pay requests from other processes. Per-caller state is keyed by the
 * caller's process id.
 */
public class PayService extends Service {
    /**
     * Callbacks registered by each client process, keyed by Binder calling pid. pay() looks up the
     * callback for the same pid to open the payment screen.
     */
    public static final SparseArray binders = new SparseArray();
    LocationManager locationManager;
    LocationListener locationListener = new LocationUpdateListener(this);
    /**
     * Session of the latest pay() call. The location thread and listener write into its order, so
     * it must be set before location starts.
     */
    PaymentSession session;
    private final IPayService.Stub binder = createBinder();

    private final IPayService.Stub createBinder() {
        return new PayServiceBinder(this);
    }

    final OrderInfo parseRequest(String request) throws JSONException {
        // The elapsedRealtime stamp taken here is the order's start time. pay() measures both the
        // 1000 ms repeat window and the 1800000 ms (30 minute) timeout from it.
        return new OrderInfo(new JSONObject(request), SystemClock.elapsedRealtime());
    }

    /**
     * Location is collected only when this package declares ACCESS_FINE_LOCATION. A failed package
     * lookup counts as not declared.
     */
    final void startLocationIfPermitted() {
        boolean _hasLocation = false;
        try {
            PackageInfo _packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (_packageInfo.requestedPermissions != null) {
                for (String perm : _packageInfo.requestedPermissions) {
                    if (perm.equals("android.permission.ACCESS_FINE_LOCATION")) {
                        _hasLocation = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Both steps read this.session's order, so the session must already hold one.
        if (_hasLocation) {
            this.startLocationThread();
            OrderInfo _orderInfo = this.session.getOrderInfo();
            _orderInfo.extra = DeviceInfo2.collect(this);
        }
    }

    private void startLocationThread() {
        new Thread(new LocationStarter(this)).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onDestroy() {
        // On teardown, location updates stop and all pid-keyed sessions and process helpers are
        // dropped.
        super.onDestroy();
        if (this.locationManager != null && this.locationListener != null) {
            this.locationManager.removeUpdates(this.locationListener);
        }
        PaySessionRegistry.clearAll();
        PayProcessHelper.releaseAll();
    }
}
