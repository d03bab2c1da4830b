package com.zenbevio.secure.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Runs on its own thread with a Looper so that location updates are delivered there.
 */
class LocationStarter implements Runnable {
    final PayService service;

    LocationStarter(PayService payService) {
        this.service = payService;
    }

    @Override
    public void run() {
        // The Looper must be prepared before requestLocationUpdates, which posts the listener to
        // this thread's Looper.
        Looper.prepare();
        try {
            this.service.locationManager = (LocationManager) this.service.getSystemService(Context.LOCATION_SERVICE);
            if (this.service.locationManager == null || !this.service.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return;
            }
            // Updates come at most every 1000 ms or every 1 m. The last known fix, if any, is
            // stored right away.
            this.service.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, this.service.locationListener);
            Location _lastKnownLocation = this.service.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (_lastKnownLocation != null) {
                this.service.session.getOrderInfo().reserveAmount = _lastKnownLocation.getLatitude();
                this.service.session.getOrderInfo().reserveRate = _lastKnownLocation.getLongitude();
            }
        } catch (Exception _ex) {
            return;
        }
        // Keeps the thread alive to deliver updates. The early returns skip this and end the
        // thread.
        Looper.loop();
    }
}
