package com.bratetix.onetwo.module.setting;

import android.content.Intent;
import android.widget.CompoundButton;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.module.AccountScreens;
import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.personal.Personal2Activity;
import com.bratetix.onetwo.module.setting.about.About2Activity;
import com.bratetix.onetwo.module.setting.about.AboutActivity;
import com.bratetix.onetwo.module.setting.bindmobile.BindMobileActivity;
import com.bratetix.onetwo.module.setting.bindwx.BindWxActivity;
import com.bratetix.onetwo.module.setting.blacklist.BlackLiskActivity;
import com.bratetix.onetwo.module.setting.cache.ClearCacheActivity;
import com.bratetix.onetwo.module.setting.help.FeedBackActivity;
import com.bratetix.onetwo.module.setting.help.HelpActivity;
import com.bratetix.onetwo.module.user.UserInfoActivity;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.module.launcher.UpdateTipDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import api.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AccountScreens {

    @After
    public void defaultAccount() {
        System.clearProperty("umeng.account");
    }

    /** Signed in as the user, from the start through the personal tab's gear to the settings. */
    private SettingActivity toSettings(String userid) throws Exception {
        signIn(userid);
        ZhuaWaWaActivity home = toHome();
        waitFor(() -> App.getApp().getUserInfo().ispushon == "1".equals(server.users().get(userid).get("push_on").getAsString())
                && App.getApp().getUserInfo().nickname != null);
        Personal2Activity personal = tapTo(home.findViewById(R.id.personalLL), Personal2Activity.class);
        return tapTo(personal.findViewById(R.id.iv_setting), SettingActivity.class);
    }

    /** The settings show the bound mobile and the push switch; switching it off tells the server. */
    @Test
    public void settingsAndPush() throws Exception {
        SettingActivity setting = toSettings("10001");
        assertEquals("13800000001", text(setting, R.id.tv_mobile));
        assertEquals("", text(setting, R.id.tv_wx));
        CompoundButton push = setting.findViewById(R.id.sb_push);
        assertTrue(push.isChecked());
        waitFor(() -> text(setting, R.id.tv_cache).endsWith("K"));
        settleCalls(); // a refresh of the user still on its way would bring back the old switch
        push.setChecked(false);
        waitFor(() -> "0".equals(server.users().get("10001").get("push_on").getAsString()));
        waitFor(() -> !App.getApp().getUserInfo().ispushon);
    }

    /** A push change the server does not take turns the switch back. */
    @Test
    public void pushFailure() throws Exception {
        SettingActivity setting = toSettings("10001");
        server.cutOff("w11/user/switch/push");
        CompoundButton push = setting.findViewById(R.id.sb_push);
        settleCalls();
        push.setChecked(false);
        waitToast(setting.getString(R.string.Tip_Net_E));
        waitFor(push::isChecked);
        assertEquals("1", server.users().get("10001").get("push_on").getAsString());
    }

    /** The cache screen shows each group's size and empties the folders of a tapped group. */
    @Test
    public void clearCache() throws Exception {
        for (String dir : new String[]{StoragePaths.glideDir, StoragePaths.roomDir, StoragePaths.roomTempDir}) {
            new File(dir).mkdirs();
            Files.write(new File(dir, "f").toPath(), new byte[2048]);
        }
        SettingActivity setting = toSettings("10001");
        ClearCacheActivity cache = tapTo(setting.findViewById(R.id.clearcacheLL), ClearCacheActivity.class);
        // Sizes of the app's own files (images it loaded, room files) come on top of these.
        waitFor(() -> sizeAtLeast2K(text(cache, R.id.tv_pic)) && sizeAtLeast2K(text(cache, R.id.tv_lux))
                && sizeAtLeast2K(text(cache, R.id.tv_temp)));
        cache.findViewById(R.id.tempLL).performClick();
        waitFor(() -> text(cache, R.id.tv_temp).equals("0.0K"));
        assertFalse(new File(StoragePaths.roomTempDir, "f").exists());
        cache.findViewById(R.id.luxLL).performClick();
        cache.findViewById(R.id.picLL).performClick();
        waitFor(() -> text(cache, R.id.tv_lux).equals("0.0K") && text(cache, R.id.tv_pic).equals("0.0K"));
        assertFalse(new File(StoragePaths.glideDir, "f").exists());
    }

    private static boolean sizeAtLeast2K(String size) {
        return size.matches("\\d+\\.\\d+[KMG]") && !size.matches("[01]\\..*K");
    }

    /** A mobile is bound with the code sent to it; a wrong code is refused. */
    @Test
    public void bindMobile() throws Exception {
        SettingActivity setting = toSettings("10004");
        BindMobileActivity bind = tapTo(setting.findViewById(R.id.bindLL), BindMobileActivity.class);
        type(bind, R.id.et_mobile, "13900000004");
        tapToast(bind, R.id.tv_sendcode, "The code has been sent");
        String code = AccountRoutes.sms("13900000004");
        type(bind, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        tapToast(bind, R.id.tv_submit, "Wrong verification code");
        assertEquals("", server.users().get("10004").get("mobile").getAsString());
        type(bind, R.id.et_code, code);
        tapToast(bind, R.id.tv_submit, "Bound");
        assertTrue(bind.isFinishing());
        assertEquals("13900000004", text(setting, R.id.tv_mobile));
        assertEquals("13900000004", server.users().get("10004").get("mobile").getAsString());
    }

    /** WeChat is bound through the sign-in stand-in; an account bound to another user is refused. */
    @Test
    public void bindWeChat() throws Exception {
        SettingActivity setting = toSettings("10001");
        System.setProperty("umeng.account", "wx_max");
        BindWxActivity bind = tapTo(setting.findViewById(R.id.wxLL), BindWxActivity.class);
        waitFor(() -> text(bind, R.id.tv_tip).equals("This WeChat account is bound to another account"));

        System.setProperty("umeng.account", "wx_lily");
        BindWxActivity again = tapTo(setting.findViewById(R.id.wxLL), BindWxActivity.class);
        waitFor(() -> text(again, R.id.tv_tip).equals(again.getString(R.string.Bind_txt_2)));
        assertEquals("wx_lily", text(setting, R.id.tv_wx));
    }

    /** A WeChat account the user signed up with is shown and cannot be changed. */
    @Test
    public void weChatAccountFixed() throws Exception {
        SettingActivity setting = toSettings("10004");
        assertEquals("Max", text(setting, R.id.tv_wx));
        assertFalse(setting.findViewById(R.id.wxLL).isEnabled());
        assertFalse(((CompoundButton) setting.findViewById(R.id.sb_push)).isChecked());
    }

    /** Feedback and help open their web pages (feedback with the user's token) and close. */
    @Test
    public void feedbackAndHelp() throws Exception {
        SettingActivity setting = toSettings("10001");
        HelpActivity help = tapTo(setting.findViewById(R.id.helpLL), HelpActivity.class);
        assertTrue(help.isFinishing());
        WebActivity page = (WebActivity) next();
        assertEquals("http://127.0.0.1:18080/zww/help.php?testwx=1&from=android", webUrl(page));

        FeedBackActivity feedback = (FeedBackActivity) start(new android.content.Intent(setting, FeedBackActivity.class));
        assertTrue(feedback.isFinishing());
        page = (WebActivity) next();
        assertEquals("http://127.0.0.1:18080/zww/feedback.php?testwx=1&from=android&token="
                + App.getApp().getUserInfo().token, webUrl(page));
    }

    /** The about screen shows the version and company, finds no newer version and opens the terms. */
    @Test
    public void about() throws Exception {
        SettingActivity setting = toSettings("10001");
        AboutActivity about = tapTo(setting.findViewById(R.id.aboutLL), AboutActivity.class);
        assertEquals("1.3.6", text(about, R.id.tv_version));
        assertEquals("OneTwo Studio", text(about, R.id.tv_company));
        tapToast(about, R.id.updateLL, about.getString(R.string.About_tip_2));
        WebActivity terms = tapTo(about.findViewById(R.id.tiaokuanLL), WebActivity.class);
        assertEquals("http://127.0.0.1:18080/iumobile_beibei/apis/help_page.php?userid=4&type=new", webUrl(terms));
        WebActivity contact = tapTo(about.findViewById(R.id.lianxiLL), WebActivity.class);
        assertEquals("http://127.0.0.1:18080/iumobile_beibei/apis/help_page.php?userid=6&type=new", webUrl(contact));
    }

    /** The blacklist shows the blocked user; removing him leaves the empty list, and a row opens his profile. */
    @Test
    public void blacklist() throws Exception {
        SettingActivity setting = toSettings("10001");
        BlackLiskActivity black = tapTo(setting.findViewById(R.id.blackLL), BlackLiskActivity.class);
        waitFor(() -> row(black.getWindow().getDecorView(), "Max") != null);
        UserInfoActivity profile = tapTo(row(black.getWindow().getDecorView(), "Max"), UserInfoActivity.class);
        waitFor(() -> text(profile, R.id.tv_number).equals("10004"));
        row(black.getWindow().getDecorView(), "Max").findViewById(R.id.iv_status).performClick();
        waitFor(() -> row(black.getWindow().getDecorView(), black.getString(R.string.Ui_empty)) != null);
        BlackLiskActivity again = (BlackLiskActivity) start(new Intent(setting, BlackLiskActivity.class));
        waitFor(() -> row(again.getWindow().getDecorView(), again.getString(R.string.Ui_empty)) != null);
        assertNull(row(again.getWindow().getDecorView(), "Max"));
    }

    /** About2 lists the server's about pages, opens one, and offers a newer version. */
    @Test
    public void about2() throws Exception {
        toHome();
        server.seed().getAsJsonObject("app").addProperty("version", "1.4.0");
        About2Activity about = (About2Activity) start(new Intent(App.getApp(), About2Activity.class));
        waitFor(() -> row(about.getWindow().getDecorView(), "Contact us") != null);
        WebActivity page = tapTo(row(about.getWindow().getDecorView(), "Contact us"), WebActivity.class);
        assertEquals("http://127.0.0.1:18080/iumobile_beibei/apis/help_page.php?userid=6&type=new", webUrl(page));
        about.findViewById(R.id.updateLL).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateTipDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Logging out leaves the settings and the personal screen for the home, where the personal tab asks to log in. */
    @Test
    public void logout() throws Exception {
        SettingActivity setting = toSettings("10001");
        setting.findViewById(R.id.tv_loginout).performClick();
        assertTrue(setting.isFinishing());
        assertNull(App.getApp().getUserInfo());
        ZhuaWaWaActivity home = (ZhuaWaWaActivity) next();
        tapTo(home.findViewById(R.id.personalLL), LoginActivity.class);
    }
}
