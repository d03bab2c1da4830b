package com.bratetix.onetwo.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.altavel.adsdk.AdManager;
import com.altavel.adsdk.AppInfo;
import com.altavel.adsdk.ConfigureModule;
import com.altavel.adsdk.Constants;
import com.altavel.adsdk.DeviceInfo;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.VideoAd;
import com.altavel.adsdk.utils.DatabaseUtils;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.bratetix.onetwo.AppTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the ad SDK tests: the SDKs' server settings point at the stand-in, the phone permissions
 * are granted (as the launcher has the user do), the device is on Wi-Fi, and the SDKs'
 * process-wide singletons start afresh, as in a newly started app.
 */
public abstract class AdsTest extends AppTest {
    /** The stand-in's address: HOST of assets/jusi_qudao.txt, the app's own setting. */
    static final String BASE = setting();

    private static String setting() {
        try {
            Matcher m = Pattern.compile("\"HOST\"\\s*:\\s*\"([^\"]+)\"").matcher(new String(
                    Files.readAllBytes(Paths.get("src/main/assets/jusi_qudao.txt")), StandardCharsets.UTF_8));
            m.find();
            return m.group(1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDKs' servers are set for these tests only: other tests keep the code's hosts. */
    @After
    public void sdkServersUnset() {
        System.clearProperty("altavel.adserver");
        System.clearProperty("drateno.server");
    }

    @Before
    public void freshSdks() throws Exception {
        System.setProperty("altavel.adserver", BASE);
        System.setProperty("drateno.server", BASE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        reset(new Object[][]{{VideoAd.class, "instance", null}, {VideoAd.class, "isVideoReady", false},
                {PreferencesHelper.class, "dbHelper", null}, {DatabaseUtils.class, "helper", null},
                {ConfigureModule.class, "configureDic", null}, {AppInfo.class, "isInited", false},
                {DeviceInfo.class, "did", ""}});
        DownloadService.DL_PATH = Environment.getExternalStorageDirectory() + "/Altavel/download/";
        DeviceInfo.device = null;
        DeviceInfo.helper = null;
        AdManager.interstLastUpdate = 0;
        Constants.imp_send = new ArrayList<String>();
        Constants.click_send = new ArrayList<String>();
    }

    /** Sets static fields: {class, field, value} each. */
    static void reset(Object[][] fields) throws ReflectiveOperationException {
        for (Object[] f : fields) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
    }

    /** An activity of the app that calls the SDK, shown. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The views of a type under a view, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
