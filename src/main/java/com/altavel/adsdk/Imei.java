package com.altavel.adsdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.altavel.adsdk.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Random;

/** The device's IMEIs (as many as it has slots), kept with those seen before; a stable made-up one when none can be read. */
public class Imei {

    public ArrayList<String> getImei(Context context) {
        StringBuilder ids = new StringBuilder();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                for (int slot = 0; slot < tm.getPhoneCount(); slot++) {
                    ids.append(tm.getImei(slot)).append('_');
                }
            } else {
                ids.append(tm.getDeviceId());
            }
        } catch (RuntimeException e) {
            // no permission, or no telephony
        }
        PreferencesHelper helper = PreferencesHelper.getInstance(context);
        ArrayList<String> list = helper.saveIMEI(ids.toString());
        if (list.isEmpty()) {
            StringBuilder made = new StringBuilder();
            Random random = new Random();
            while (made.length() < 15) {
                made.append(Integer.toHexString(random.nextInt(16)));
            }
            list = helper.saveIMEI(made.toString());
        }
        return list;
    }
}
