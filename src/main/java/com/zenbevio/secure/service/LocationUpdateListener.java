package com.zenbevio.secure.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Stores the first fix into the current session's order, then stops further updates.
 */
class LocationUpdateListener implements LocationListener {
    final PayService service;

    LocationUpdateListener(PayService payService) {
        this.service = payService;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            try {
                // Latitude goes to reserveAmount and longitude to reserveRate, the same fields
                // LocationStarter fills.
                this.service.session.getOrderInfo().reserveAmount = location.getLatitude();
                this.service.session.getOrderInfo().reserveRate = location.getLongitude();
                if (this.service.locationManager != null && this.service.locationListener != null) {
                    // One fix is enough, so updates stop here. Any exception in this block is
                    // ignored so the callback never throws.
                    this.service.locationManager.removeUpdates(this.service.locationListener);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onStatusChanged(String _provider, int status, Bundle extras) {
    }
}
