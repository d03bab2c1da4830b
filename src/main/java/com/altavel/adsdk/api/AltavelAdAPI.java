package com.altavel.adsdk.api;

import android.content.Context;

import com.altavel.adsdk.AdManager;
import com.altavel.adsdk.AppInfo;
import com.altavel.adsdk.ConfigureModule;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.DeviceInfo;
import com.altavel.adsdk.JsonParser;
import com.altavel.adsdk.ParserTags;
import com.altavel.adsdk.entity.SignInEntity;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.net.TaskEntity;
import com.altavel.adsdk.utils.BuildUrl;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs an app's ad slot in with the ad server once a day (with the counts of ads asked for,
 * fetched and shown); on the "mi" channel it then fetches the app's Xiaomi ad ids.
 */
public class AltavelAdAPI {
    private static final AltavelAdAPI instance = new AltavelAdAPI();

    public static AltavelAdAPI getInstance() {
        return instance;
    }

    public void signIn(Context context, final String appid, String slotid) {
        final PreferencesHelper ph = PreferencesHelper.getInstance(context);
        final String key = appid + slotid;
        if (Utils.getDate().equals(ph.getSignInAidDate(key))) {
            return;
        }
        String url = Constants.SIGNIN + "appid=" + BuildUrl.encode(appid) + "&slotid=" + BuildUrl.encode(slotid)
                + "&did=" + BuildUrl.encode(DeviceInfo.getDid(context)) + "&pkg=" + BuildUrl.encode(AppInfo.packageName)
                + "&vsdk=" + Constants.VERSION + AdManager.takeCounts();
        HttpUtil.AddTaskToQueueTail(url, Constants.SIGNIN_RULE_REQUEST, new JsonParser<SignInEntity>() {
            @Override
            public Object parseInBackgroud(Object result) {
                SignInEntity entity = new SignInEntity();
                try {
                    JSONObject o = new JSONObject(result.toString());
                    entity.setRet(getIntegerValue(o, "ret"));
                    entity.setAid(getStringValue(o, "aid"));
                    entity.setRid(getStringValue(o, ParserTags.rid));
                } catch (JSONException e) {
                    entity.setRet(-1);
                }
                return entity;
            }
        }, new TaskEntity.OnResultListener() {
            @Override
            public void onResult(Object obj) {
                SignInEntity entity = (SignInEntity) ((TaskEntity) obj).outObject;
                if (entity.getRet() == 0) {
                    ph.saveSignInAidDate(key, Utils.getDate());
                    if (Constants.CHN_MI.equals(ConfigureModule.getConfigureData("", "c"))) {
                        fetchMiIds(ph, appid);
                    }
                }
            }

            @Override
            public void onError(Object obj) {
            }
        });
    }

    private void fetchMiIds(final PreferencesHelper ph, String appid) {
        HttpUtil.AddTaskToQueueTail(Constants.CHN_MI_URL + "appid=" + BuildUrl.encode(appid), Constants.SIGNIN_RULE, null,
                new TaskEntity.OnResultListener() {
                    @Override
                    public void onResult(Object obj) {
                        try {
                            JSONObject o = new JSONObject((String) ((TaskEntity) obj).outObject);
                            ph.saveMI_APPID(o.getString("appid"));
                            ph.saveMI_SPLASH(o.optString("splash"));
                            ph.saveMI_INTERST(o.optString("interst"));
                        } catch (JSONException e) {
                            // no Xiaomi ids for this app
                        }
                    }

                    @Override
                    public void onError(Object obj) {
                    }
                });
    }
}
