package com.bratetix.onetwo.module.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.ApiUrls;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherTest extends AppTest {

    /** A1: HOST and the channel come from assets/jusi_qudao.txt. */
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
}
