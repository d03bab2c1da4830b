package com.bratetix.onetwo.module.login;

import android.content.Context;
import android.content.Intent;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.AccountScreens;
import com.bratetix.onetwo.module.home.BalanceTipActivity;
import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;
import com.bratetix.onetwo.module.personal.Personal2Activity;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AccountScreens {

    @After
    public void defaultAccount() {
        System.clearProperty("umeng.account");
    }

    private LoginActivity toLogin() throws Exception {
        ZhuaWaWaActivity home = toHome();
        return tapTo(home.findViewById(R.id.personalLL), LoginActivity.class);
    }

    /** A guest taps the personal tab, logs in with mobile and password, and the tab then opens the personal screen. */
    @Test
    public void phoneLogin() throws Exception {
        ZhuaWaWaActivity home = toHome();
        LoginActivity login = tapTo(home.findViewById(R.id.personalLL), LoginActivity.class);
        type(login, R.id.et_mobile, "13800000001");
        type(login, R.id.et_pwd, "123456");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("10001", App.getApp().getUserInfo().userid);
        String stored = App.getApp().getSharedPreferences("app", Context.MODE_PRIVATE).getString("userinfo", null);
        assertEquals("10001", new Gson().fromJson(stored, UserInfo.class).userid);
        tapTo(home.findViewById(R.id.personalLL), Personal2Activity.class);
    }

    /** Empty fields are refused on the screen; a wrong password shows the server's message. */
    @Test
    public void loginChecks() throws Exception {
        LoginActivity login = toLogin();
        tapToast(login, R.id.tv_login, login.getString(R.string.Login_txt_2));
        type(login, R.id.et_mobile, "13800000001");
        tapToast(login, R.id.tv_login, login.getString(R.string.Login_txt_3));
        type(login, R.id.et_pwd, "654321");
        tapToast(login, R.id.tv_login, "Wrong password");
        type(login, R.id.et_mobile, "13900000000");
        tapToast(login, R.id.tv_login, "This mobile number is not registered");
        assertFalse(login.isFinishing());
        assertEquals(null, App.getApp().getUserInfo());
    }

    /**
     * WeChat sign-in creates the account on first use, and the home then shows the new-user
     * reward once; a known WeChat account signs in with no tip.
     */
    @Test
    public void outsideLogin() throws Exception {
        LoginActivity login = toLogin();
        System.setProperty("umeng.account", "wx_new");
        BalanceTipActivity tip = tapTo(login.findViewById(R.id.login_iv_weichat), BalanceTipActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("New users get 100 coins", text(tip, R.id.tv_tip));
        UserInfo user = App.getApp().getUserInfo();
        assertEquals("wx_new", server.users().get(user.userid).get("nickname").getAsString());
        assertFalse(App.getApp().getRegistTag());

        settleCalls(); // the new user's refresh, still on its way, would come in after the next sign-in
        App.getApp().cancelAccount();
        login = (LoginActivity) start(new Intent(login, LoginActivity.class));
        System.setProperty("umeng.account", "wx_max");
        login.findViewById(R.id.login_iv_weichat).performClick();
        waitFor(login::isFinishing);
        assertEquals("10004", App.getApp().getUserInfo().userid);
        waitFor(() -> true);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A cancelled outside sign-in tells the user and stays on the screen. */
    @Test
    public void cancelledOutsideLogin() throws Exception {
        LoginActivity login = toLogin();
        System.setProperty("umeng.account", "");
        tapToast(login, R.id.login_iv_qq, login.getString(R.string.Login_Oauth_failure));
        assertFalse(login.isFinishing());
    }

    /** The clause opens the terms page. */
    @Test
    public void termsPage() throws Exception {
        LoginActivity login = toLogin();
        WebActivity web = tapTo(login.findViewById(R.id.login_tv_clause), WebActivity.class);
        assertEquals(login.getString(R.string.Login_txt_11), text(web, R.id.tv_title));
        assertEquals("http://127.0.0.1:18080/iumobile_beibei/apis/help_page.php?userid=4&type=new", webUrl(web));
    }
}
