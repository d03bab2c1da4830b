package com.bratetix.onetwo.module.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.entity.AppConfig;
import com.bratetix.onetwo.module.welcome.WelcomImgActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTest {

    /** HOST and the channel come from assets/jusi_qudao.txt. */
    @Test
    public void hostAndChannelComeFromTheSetting() throws Exception {
        launch();
        assertEquals("http://127.0.0.1:18080/", ApiUrls.mainHostResolved);
        assertEquals("100", App.getApp().getAppConfig().U);
    }

    /** Once refused before, the app explains why; cancelling tells the user and closes the app. */
    @Test
    public void cancellingThePermissionRationaleClosesTheApp() throws Exception {
        for (String p : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        Activity launcher = launch();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof PermissionTipDialog && tip.isShowing());
        tip.findViewById(R.id.tv_cancel).performClick();
        assertEquals(launcher.getString(R.string.Launcher_tip_1), ShadowToast.getTextOfLatestToast());
        waitFor(launcher::isFinishing);
    }

    /** Starts the app and grants the permissions it asks for, as a user would. */
    static Activity launchGranted() throws Exception {
        Activity launcher = launch();
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(launcher).getNextStartedActivity(); // the system's permission screen
        launcher.onRequestPermissionsResult(8, asked, granted);
        return launcher;
    }

    /** Without a newer version the launch goes straight on, stores the config and opens the splash. */
    @Test
    public void configIsStoredAndTheSplashOpens() throws Exception {
        Activity launcher = launchGranted();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals(WelcomImgActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateTipDialog);
        AppConfig config = App.getApp().getAppConfig();
        assertEquals("Coins", config.balance_name);
        assertEquals(10.0, config.chongzhi_bili, 0);
        assertEquals("http://127.0.0.1:18080/", config.img_host);
        assertTrue(next[0].getStringExtra("picpath").endsWith("/files/welcome_720x1280.png")
                || next[0].getStringExtra("picpath").endsWith("/files/welcome_1080x2160.png"));
    }

    /** A newer version on the server is offered; "download" fetches the APK and hands it to the installer. */
    @Test
    public void aNewerVersionIsDownloadedAndInstalled() throws Exception {
        server.seed().getAsJsonObject("app").addProperty("version", "1.4.0");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Activity launcher = launchGranted();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateTipDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        assertEquals("application/vnd.android.package-archive", next[0].getType());
        assertTrue(new File(StoragePaths.apkDir + "1.4.0.apk").length() > 0);
    }

    /** When the config request keeps failing, the launcher gives up after its retries and says so. */
    @Test
    public void aFailingConfigRequestEndsTheLaunch() throws Exception {
        server.cutOff("w11/config");
        Activity launcher = launchGranted();
        waitFor(launcher::isFinishing);
        assertEquals(launcher.getString(R.string.Launcher_tip_2), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
    }
}
