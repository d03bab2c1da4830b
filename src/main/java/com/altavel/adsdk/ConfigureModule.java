/*
 * Keeps the ad-slot configuration as one static JSON object. The object is loaded from config.cfg
 * under the app's files directory, filled with defaults when that file is absent, and refreshed
 * from the server when the stored fetch day differs from today. initConfigModule must run after
 * AppInfo.initAppInfo, because the file path is built from AppInfo.packageDataDir.
 * getConfigureData reads a value by module and key and returns an Integer, a Boolean, a String, or
 * an empty string when nothing matches or the read fails. The download callback replaces the
 * shared object and rewrites the file, so later reads see the server's values.
 */
package com.altavel.adsdk;

import android.content.Context;

import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.BuildUrl;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.SDKLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureModule {

    private static String ConfigFile = "config.cfg";
    /**
     * Shared by both methods and the download callback. It is null until the file is read or
     * initConfigModule builds it.
     */
    private static JSONObject configureDic = null;

    /**
     * For example, ("banner", "adswitch") reads slots.banner.adswitch and returns true only when
     * it is 1, and ("", "c") reads slots.c. Any module name other than banner, interst or splash
     * selects the top-level slot keys.
     */
    public static Object getConfigureData(String mod, String key) {
        String result = "";
        try {
            // Loads lazily, so a file saved by an earlier run is used even if initConfigModule has
            // not been called yet.
            if (configureDic == null) {
                String configurePath = AppInfo.packageDataDir + "/" + Constants.Altavel_Dir + "/"
                        + ConfigFile;
                File configFile = new File(configurePath);
                if (configFile.exists()) {
                    configureDic = new JSONObject(DeviceInfo.readStringFromFile(configFile));
                }
            }
            // With no dictionary, fixed defaults are returned that match the ones initConfigModule
            // builds. A key not covered here reaches the lookup below with a null object; the
            // exception is swallowed and "" is returned.
            if (configureDic == null) {
                if (mod.equals("banner")) {
                    if (key.equals("intervaltime"))
                        return 20;
                    if (key.equals("adswitch"))
                        return true;
                } else if (mod.equals("interst")) {
                    if (key.equals("adswitch"))
                        return true;
                } else if (mod.equals("splash")) {
                    if (key.equals("adswitch"))
                        return true;
                } else {
                    if (key.equals("enablelbs"))
                        return true;
                    else if (key.equals("ext"))
                        return "none";
                    else if (key.equals("c"))
                        return "wzhl";
                }
            }
            // Every read goes through the "slots" object. A missing key or a value of the wrong
            // type throws and ends in the empty-string result.
            JSONObject mslot = configureDic.getJSONObject("slots");
            if (mod.equals("banner")) {
                if (key.equals("intervaltime"))
                    return mslot.getJSONObject("banner").getInt("intervaltime");
                if (key.equals("adswitch"))
                    return mslot.getJSONObject("banner").getInt("adswitch") == 1 ? true : false;
            } else if (mod.equals("interst")) {
                if (key.equals("adswitch"))
                    return mslot.getJSONObject("interst").getInt("adswitch") == 1 ? true : false;
            } else if (mod.equals("splash")) {
                if (key.equals("adswitch"))
                    return mslot.getJSONObject("splash").getInt("adswitch") == 1 ? true : false;
            } else {
                if (key.equals("enablelbs"))
                    return mslot.getInt("enablelbs") == 1 ? true : false;
                else if (key.equals("ext"))
                    return mslot.getString("ext");
                else if (key.equals("c"))
                    return mslot.getString("c");
            }
        } catch (Exception exception) {
        }
        return result;
    }

    /**
     * Order matters: the dictionary is first loaded or created, then given defaults, and only then
     * read for the channel and ext values that go into the config URL.
     */
    public static void initConfigModule(final Context context, String appid) {

        try {
            String configurePath = AppInfo.packageDataDir + "/" + Constants.Altavel_Dir + "/"
                    + ConfigFile;
            File configFile = new File(configurePath);
            if (configFile.exists()) {
                // If the file holds invalid JSON, the catch below leaves the dictionary at its
                // previous value, which may be null. The default block then throws and is caught
                // in turn.
                configureDic = new JSONObject(DeviceInfo.readStringFromFile(configFile));
            } else {
                configureDic = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A dictionary without "res" is treated as having no settings. It gets default slots
            // in memory only: banner interval 20, every adswitch 1, enablelbs 1, ext "none" and c
            // "wzhl". "res" is then set, so this runs once per dictionary.
            if (!configureDic.has("res")) {
                JSONObject mslot = new JSONObject();
                mslot.put("enablelbs", 1);
                mslot.put("ext", "none");
                mslot.put("c", "wzhl");
                JSONObject banner = new JSONObject();
                banner.put("intervaltime", 20);
                banner.put("adswitch", 1);
                mslot.put("banner", banner);
                JSONObject interst = new JSONObject();
                interst.put("adswitch", 1);
                mslot.put("interst", interst);
                JSONObject splash = new JSONObject();
                splash.put("adswitch", 1);
                mslot.put("splash", splash);
                configureDic.put("slots", mslot);
                configureDic.put("res", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferencesHelper helper = PreferencesHelper.getInstance(context);
        int time = helper.getConfigTime();
        // Requests new settings only when the stored config time differs from getToday. The time
        // is saved only after a body parses, so a failed request or a bad body leaves the check
        // open for the next call.
        if (time != DeviceInfo.getToday()) {
            String chn = getConfigureData("", "c").toString();
            String packageName = context.getPackageName();
            String ext = getConfigureData("", "ext").toString();
            String url = BuildUrl.buildConfig(chn, appid, packageName, ext);
            SDKLog.e("ConfigUrl", url);
            HttpUtil.AddTaskToQueueTail(url, 0, new ClickParser(),
                    new TaskEntity.OnResultListener() {

                        @Override
                        public void onResult(Object obj) {
                            try {
                                // outObject is cast to String, the form ClickParser produces. A
                                // body that is not valid JSON throws before the shared dictionary,
                                // the file or the time change.
                                TaskEntity entity = (TaskEntity) obj;
                                String content = (String) entity.outObject;
                                configureDic = new JSONObject(content);
                                String configurePath = AppInfo.packageDataDir + "/"
                                        + Constants.Altavel_Dir + "/"
                                        + ConfigFile;
                                File configFile = new File(configurePath);
                                // Creates the Altavel directory on the first download, because
                                // writeStringToFile does not create parent directories.
                                configFile.getParentFile().mkdirs();
                                DeviceInfo.writeStringToFile(configFile, content);
                                PreferencesHelper helper = PreferencesHelper.getInstance(context);
                                helper.saveConfigTime();
                            } catch (JSONException e) {
                            }
                        }

                        // Errors are ignored, so the defaults or the last saved file stay in use.
                        @Override
                        public void onError(Object obj) {

                        }
                    });
        }
    }
}
