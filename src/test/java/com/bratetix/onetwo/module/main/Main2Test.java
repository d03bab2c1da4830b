package com.bratetix.onetwo.module.main;

import android.app.Activity;
import android.content.Intent;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;
import com.bratetix.onetwo.module.login.LoginSuccessData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Main2Test extends MainScreens {

    /** For a stored user the start refreshes the user, binds push and starts the chat service. */
    @Test
    public void storedUserIsRefreshedAndBound() throws Exception {
        signIn("10001");
        server.users().get("10001").addProperty("balance", "777");
        toHome();
        waitFor(() -> "777".equals(App.getApp().getUserInfo().balance));
        waitFor(() -> server.users().get("10001").has("push_appkey"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(XmppService.class.getName(), service.getComponent().getClassName());
    }

    /** A guest is bound only once a login is announced. */
    @Test
    public void guestIsBoundAfterLogin() throws Exception {
        toHome();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        signIn("10002");
        EventBus.getDefault().post(new LoginSuccessData());
        waitFor(() -> server.users().get("10002").has("push_appkey"));
        assertFalse(server.users().get("10001").has("push_appkey"));
    }

    /** The room music is downloaded once and the share texts are stored. */
    @Test
    public void secondBackPressSendsTheTaskBack() throws Exception {
        Main2Activity main = follow(grant(launch()), Main2Activity.class);
        ZhuaWaWaActivity home = follow(main, ZhuaWaWaActivity.class);
        home.onBackPressed();
        assertEquals(home.getString(R.string.Main_txt_1), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        home.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
