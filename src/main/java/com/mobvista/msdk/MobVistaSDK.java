/*
 * Declares the contract an SDK implementation fulfils: init and reinit entry points that take a
 * string map plus an Application or Context, ad loading by unit id and count, setters for user
 * info and a preload listener, plugin preload, start and play driven by an object map, and
 * release.
 */
package com.mobvista.msdk;

import android.app.Application;
import android.content.Context;

import com.mobvista.msdk.base.core.init.InitListener;
import com.mobvista.msdk.base.core.init.SdkConfig;
import com.mobvista.msdk.out.PreloadListener;

import java.util.Map;

public interface MobVistaSDK {

    /**
     * The values are declared in the order INITIAL, INCOMPLETED, COMPLETED, so ordinal() and
     * compareTo follow that order.
     */
    public static enum PLUGIN_LOAD_STATUS {
        INITIAL,
        INCOMPLETED,
        COMPLETED;
    }

    public PLUGIN_LOAD_STATUS getPluginLoadStatus();

    public SdkConfig getConfig(Context context);

    public Map<String, String> queryParams(String paramsScript, String paramSource);

    public void init(Context context, InitListener listener);

    public void loadAd(Context context, String unitId, int adNum);

    public void setUserInfo(MobVistaUser user);

    public void setListener(PreloadListener listener);

    public void preloadPlugin(Map<String, Object> params);

    public void startPlugin(Map<String, Object> params);

    public void playPlugin(Map<String, Object> params);

    public void initWithApplication(Map<String, String> data, Application application);

    public void reinitWithApplication(Map<String, String> data, Application application);

    public void initWithContext(Map<String, String> data, Context context);

    public void reinitWithContext(Map<String, String> data, Context context);

    public void release();

}
