/*
 * Gathers device and network details into a static JSON object and derives a persistent device id.
 * initDeviceInfo reads the user agent, the IMEI list, the MAC, the Wi-Fi BSSID and SSID, SIM
 * identifiers, screen metrics, model, network class, operator, Android ID and storage sizes, then
 * stores them under short keys. The device id is looked up in preferences, then in a file on
 * external storage, and otherwise hashed from IMEI, MAC and Android ID; the result is saved back
 * to both stores. getDid repeats this lookup lazily for callers that run before initDeviceInfo.
 * The small file helpers read and replace whole text files and are also used by ConfigureModule.
 */
package com.altavel.adsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.altavel.adsdk.utils.MD5;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.SDKLog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public final class DeviceInfo {

    /**
     * Cached device id. It is empty until initDeviceInfo or getDid resolves it, and initDeviceInfo
     * caps it at 32 characters.
     */
    private static String did = "";
    public static int screenWidth;
    public static int screenHeight;
    public static int densityDpi;
    /**
     * Null until initDeviceInfo runs. If that method fails partway, the fields added so far stay
     * in the object.
     */
    public static JSONObject device;
    public static String mac = "";// mac地址
    private static String bssid = "";// 路由器MAC地址
    private static String ssid = "";// 路由器名称
    /**
     * Set by initDeviceInfo: from WebView's default user agent on API 17 and above, otherwise from
     * getCurrentUserAgent.
     */
    public static String USER_AGENT = "";// ua
    /**
     * Cached by getOperator once it is non-empty.
     */
    private static String operator = "";// 运营商
    /**
     * Set to true when the SIM is ready during initDeviceInfo; nothing here sets it back to false.
     */
    public static boolean isSim = false;// SIM卡状态

    /**
     * Set by initDeviceInfo, or lazily by getDid when it is still null.
     */
    public static PreferencesHelper helper;

    /**
     * Codes sent under "net": 0 for unknown, 1 for Wi-Fi, and the generation number for mobile
     * networks.
     */
    public class NetworkState {
        public final static int NS_UNKNOWN = 0;
        public final static int NS_2G = 2; // '2G'
        public final static int NS_3G = 3; // '3G'
        public final static int NS_4G = 4; // '4G'
        public final static int NS_WIFI = 1; // 'WIFI'
    }

    /**
     * 日期
     *
     * @return
     */
    public static int getToday() {
        // Concatenates the year and the unpadded day of year as decimal text, so day 7 adds one
        // digit and day 200 adds three. ConfigureModule compares this value with the saved config
        // time to decide on a daily refresh.
        Calendar calendar = Calendar.getInstance();
        return Integer.parseInt("" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR));

    }

    /**
     * Maps the telephony network type to a generation bucket. Any type not listed falls through to
     * NS_2G.
     */
    private static int isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkState.NS_2G; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkState.NS_2G; // ~ 14-64 kbps
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NetworkState.NS_2G; // ~ 50-100 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NetworkState.NS_3G; // ~ 400-1000 kbps
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NetworkState.NS_3G; // ~ 600-1400 kbps
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NetworkState.NS_2G; // ~ 100 kbps
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return NetworkState.NS_4G; // ~ 2-14 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NetworkState.NS_3G; // ~ 700-1700 kbps
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return NetworkState.NS_4G; // ~ 1-23 Mbps
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NetworkState.NS_3G; // ~ 400-7000 kbps
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkState.NS_4G; // ~ 1-2 Mbps
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return NetworkState.NS_4G; // ~ 5 Mbps
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkState.NS_4G; // ~ 10-20 Mbps
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkState.NS_2G; // ~25 kbps
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkState.NS_4G; // ~ 10+ Mbps
        }
        return NetworkState.NS_2G;
    }

    /**
     * Returns NS_UNKNOWN for a null context, for no active network or a disconnected one, and for
     * connected types other than WIFI and MOBILE. Mobile networks are classed by
     * isFastMobileNetwork.
     */
    public static int getNetWorkState(Context context) {
        if (context == null)
            return NetworkState.NS_UNKNOWN;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            String strNetworkType = info.getTypeName();
            if (strNetworkType.equalsIgnoreCase("WIFI")) {
                return NetworkState.NS_WIFI;
            } else if (strNetworkType.equalsIgnoreCase("MOBILE")) {
                return isFastMobileNetwork(context);
            }
        }
        return NetworkState.NS_UNKNOWN;
    }

    /**
     * Only a ready SIM sets the value: CDMA phones report the network operator code, other phones
     * the SIM operator code. If nothing is set, the empty string is returned and the lookup runs
     * again on the next call.
     */
    public static String getOperator(Context context) {
        if (!TextUtils.isEmpty(operator)) {
            return operator;
        }

        TelephonyManager telmag = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telmag != null) {
            if (telmag.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                    && (telmag.getSimState() == TelephonyManager.SIM_STATE_READY)) {
                operator = telmag.getNetworkOperator();
            } else if (telmag.getSimState() == TelephonyManager.SIM_STATE_READY) {
                operator = telmag.getSimOperator();
            }
        }

        return operator;

    }

    /**
     * Tries interface eth1, then wlan0, and formats the hardware address as upper-case hex pairs
     * joined by colons; for example, bytes 0x0A and 0x1B give "0A:1B". A missing interface or any
     * exception returns the fixed address string.
     */
    private static String getMacAddress() {
        try {
            StringBuffer macSerial = new StringBuffer();

            NetworkInterface NIC = NetworkInterface.getByName("eth1");
            if (NIC == null) {
                NIC = NetworkInterface.getByName("wlan0");
            }

            if (NIC == null) {
                return "02:00:00:00:00:02";
            }

            byte[] buf = NIC.getHardwareAddress();
            for (byte b : buf) {
                macSerial.append(String.format("%02X:", b));
            }

            // Removes the colon appended after the last byte; an empty hardware address gives an
            // empty string.
            if (macSerial.length() > 0) {
                macSerial.deleteCharAt(macSerial.length() - 1);
            }

            return macSerial.toString();
        } catch (Exception ignored) {
            return "02:00:00:00:00:02";
        }
    }

    /**
     * 获得SD卡路径
     *
     * @return
     */
    public static String getSdcardPath() {
        // Path of the primary external storage; the device id file lives under its Android folder.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 获得内存使用来和剩余空间
     *
     * @param context
     * @return
     */
    private static synchronized String getStorageSize(Context context) {
        // Returns total and available bytes of external storage joined by an underscore. For
        // example, block size 4096 with 1000 total and 250 free blocks gives "4096000_1024000".
        // The products are long, so large volumes do not overflow int.
        String spacesum = "";
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        spacesum = (blockSize * totalBlocks) + "_" + (blockSize * availableBlocks);
        return spacesum;
    }

    /**
     * Needs a Context that can return the telephony, Wi-Fi and window services. It fills the
     * static screen fields, mac, bssid, ssid, isSim, helper, did and device. The TargetApi
     * annotation covers getDefaultUserAgent, which is only called on API 17 and above.
     */
    @TargetApi(17)
    public static void initDeviceInfo(Context context) {
        USER_AGENT = (Build.VERSION.SDK_INT >= 17) ? WebSettings.getDefaultUserAgent(context)
                : DeviceInfo.getCurrentUserAgent();

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        ArrayList<String> Imei = new Imei().getImei(context);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        mac = DeviceInfo.getMacAddress();

        bssid = wifiInfo.getBSSID();
        // Quotes are stripped because getSSID returns the network name wrapped in double quotes on
        // newer Android versions.
        ssid = wifiInfo.getSSID().replaceAll("\"", "");

        String imsi = tm.getSubscriberId();
        String iccid = tm.getSimSerialNumber();

        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {

            isSim = true;
        }

        String ov = Build.VERSION.RELEASE;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Screen size is the default display's pixel size at call time, so it reflects the
        // orientation at that moment.
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        densityDpi = displaymetrics.densityDpi;
        float dpi = displaymetrics.density;
        String model = Build.MODEL.replaceAll("_", "!");

        String brand = Build.BRAND;

        int net = getNetWorkState(context);
        String opt = "";
        opt = getOperator(context);

        // The Android ID feeds both the id hash and the "aid" field.
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        helper = PreferencesHelper.getInstance(context);
        did = helper.getDid();
        // Id resolution order: the saved preference, then the text in /Android/.sys on external
        // storage, then an MD5 of the first IMEI, the MAC and the Android ID.
        if (TextUtils.isEmpty(did)) {
            try {
                File didFile = new File(DeviceInfo.getSdcardPath() + "/Android/.sys");

                String str = DeviceInfo.readStringFromFile(didFile);
                // readStringFromFile returns null when the file is missing or unreadable. trim
                // then throws here and the exception is swallowed, leaving did empty so the hash
                // is computed.
                try {
                    did = str.trim();
                } catch (Exception e2) {
                }
                if (TextUtils.isEmpty(did)) {

                    // An empty IMEI list makes get(0) throw; the outer catch then skips saving,
                    // and did stays empty.
                    did = MD5.getMD5(Imei.get(0) + DeviceInfo.mac + aid);
                    SDKLog.e("info", "deviceinfo-----getMD5----->" + did);

                }
                if (did != null) {
                    // Removes dashes and caps the id at 32 characters, so an id read from the file
                    // is normalised the same way as a hashed one.
                    did = did.replace("-", "").trim();
                }
                if (did != null && did.length() > 32) {
                    did = did.substring(0, 32);
                    SDKLog.e("info", "deviceinfo----substring------>" + did);
                }

                // Writes the id to both preferences and the external file, so either store can
                // restore it later.
                helper.saveDid(did);
                DeviceInfo.writeStringToFile(didFile, did);
            } catch (Exception e) {
            }
        }

        try {
            device = new JSONObject();
            device.put("dvt", 1);

            device.put("did", did);

            // Up to two IMEIs are sent, as "ime" and "ime2"; an empty list adds neither.
            if (Imei.size() == 1) {

                device.put("ime", Imei.get(0));

            } else if (Imei.size() >= 2) {
                device.put("ime", Imei.get(0));
                device.put("ime2", Imei.get(1));
            }

            // "icc" and "imsi" both carry the subscriber id, and "iccid" carries the SIM serial.
            // Missing values become empty strings so the keys are still present.
            if (TextUtils.isEmpty(imsi)) {
                device.put("icc", "");

            } else {
                device.put("icc", imsi);
            }
            if (TextUtils.isEmpty(iccid)) {
                device.put("iccid", "");

            } else {
                device.put("iccid", iccid);
            }

            if (TextUtils.isEmpty(imsi)) {
                device.put("imsi", "");

            } else {
                device.put("imsi", imsi);
            }

            device.put("plt", Constants.PLATFORM_ANDROID);
            device.put("ov", ov);
            device.put("dpi", (double) dpi);
            device.put("swidth", screenWidth);
            device.put("sheight", screenHeight);
            device.put("mdl", model);
            device.put("brd", brand);
            device.put("aid", aid);
            device.put("lg", Locale.getDefault().getLanguage());
            device.put("net", net);
            device.put("opt", opt);

            if (TextUtils.isEmpty(mac)) {
                device.put("mac", "");
            } else {
                device.put("mac", mac);
            }
            device.put("si", isSim ? 1 : 0);
            device.put("bssid", bssid);
            device.put("ssid", ssid);
            if (Build.VERSION.SDK_INT >= 17) {
                device.put("ua", USER_AGENT);
            } else {
                device.put("ua", USER_AGENT);
            }

            // Storage size is added last. If it throws, the fields already put stay in the object
            // and the error is printed.
            device.put("storesize", DeviceInfo.getStorageSize(context));

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Reads the whole file in 1024-character chunks. Returns null when the file is missing or any
     * read fails.
     */
    public static String readStringFromFile(File file) {
        try {
            FileReader fileReader = new FileReader(file);

            StringBuffer sb = new StringBuffer();
            char[] buffer = new char[1024];
            int len = 0;
            while ((len = fileReader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
            fileReader.close();
            return sb.toString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Replaces the file by deleting and recreating it. The parent directory must already exist,
     * and any failure is silently ignored.
     */
    public static void writeStringToFile(File file, String string) {
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileWriter fw = new FileWriter(file);
            fw.write(string);
            fw.close();
        } catch (Exception e) {
        }

    }

    /**
     * Fallback for API levels below 17. It builds a browser-like string from the release version,
     * the lower-case language and country, the model on release builds, a fixed WebKit and Chrome
     * suffix, and then the build id.
     */
    private static synchronized String getCurrentUserAgent() {
        Locale locale = Locale.getDefault();
        StringBuffer buffer = new StringBuffer();
        // Add version
        String version = Build.VERSION.RELEASE;
        if (version.length() > 0) {
            buffer.append("Mozilla/" + version);
        } else {
            // default to "1.0"
            buffer.append("Mozilla/1.0");
        }
        buffer.append("(Linux; Android " + version);

        // Add locale to buffer
        buffer.append("; ");
        String language = locale.getLanguage();
        if (language != null) {
            buffer.append(language.toLowerCase());
            String country = locale.getCountry();
            if (country != null) {
                buffer.append("-");
                buffer.append(country.toLowerCase());
            }
        } else {
            // default to "en"
            buffer.append("en");
        }

        // add the model for the release build
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append("; ");
                buffer.append(model);
            }
        }
        // The build id comes right after the fixed suffix ending in "Safari/537.36". When the id
        // is empty, both the suffix and the id are left out.
        String id = Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/)AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/45.0.2454.95 Mobile Safari/537.36");
            buffer.append(id);
        }
        return buffer.toString();
    }

    /**
     * Lazy lookup for callers that may run before initDeviceInfo. It checks memory, then
     * preferences, then the external file, and otherwise hashes the first IMEI, the WifiInfo MAC
     * and the Android ID. Unlike initDeviceInfo, it neither removes dashes nor caps the length.
     * Any Throwable is swallowed and the current value, possibly empty, is returned.
     */
    public static String getDid(Context context) {
        try {
            if (TextUtils.isEmpty(did)) {
                if (helper == null)
                    helper = PreferencesHelper.getInstance(context);
                did = helper.getDid();
                if (TextUtils.isEmpty(did)) {
                    WifiManager wifiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);

                    ArrayList<String> Imei = new Imei().getImei(context);

                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String mac = wifiInfo.getMacAddress();
                    String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    File didFile = new File(DeviceInfo.getSdcardPath() + "/Android/.sys");
                    String str = DeviceInfo.readStringFromFile(didFile);
                    try {
                        did = str.trim();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    if (TextUtils.isEmpty(did)) {
                        did = MD5.getMD5(Imei.get(0) + mac + aid);
                    }
                    helper.saveDid(did);
                    DeviceInfo.writeStringToFile(didFile, did);
                }
            }
        } catch (Throwable e1) {
        }

        return did;
    }

}
