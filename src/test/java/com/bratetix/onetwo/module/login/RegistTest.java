package com.bratetix.onetwo.module.login;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.AccountScreens;
import com.bratetix.onetwo.module.home.BalanceTipActivity;
import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;

import org.junit.Test;

import api.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegistTest extends AccountScreens {

    /** A guest signs up with the code sent to the phone (a wrong one is refused), is logged in, and the home shows the new-user reward. */
    @Test
    public void register() throws Exception {
        ZhuaWaWaActivity home = toHome();
        LoginActivity login = tapTo(home.findViewById(R.id.personalLL), LoginActivity.class);
        RegistActivity regist = tapTo(login.findViewById(R.id.tv_regist), RegistActivity.class);
        type(regist, R.id.et_mobile, "13900000009");
        tapToast(regist, R.id.tv_sendcode, "The code has been sent");
        type(regist, R.id.et_pwd, "secret");
        type(regist, R.id.et_pwd_confirm, "secret");
        type(regist, R.id.et_code, "111111".equals(AccountRoutes.sms("13900000009")) ? "000000" : "111111");
        tapToast(regist, R.id.tv_submit, "Wrong verification code");
        type(regist, R.id.et_code, AccountRoutes.sms("13900000009"));
        regist.findViewById(R.id.tv_submit).performClick();
        waitFor(regist::isFinishing);
        backTo(login);
        assertTrue(login.isFinishing());
        BalanceTipActivity tip = (BalanceTipActivity) next();
        assertEquals("New users get 100 coins", text(tip, R.id.tv_tip));
        tip.findViewById(R.id.tv_ok).performClick();
        assertTrue(tip.isFinishing());
        assertFalse(App.getApp().getRegistTag());

        // The sign-up answer gives the token; the home then fetches the user it belongs to.
        waitFor(() -> App.getApp().getUserInfo().userid != null);
        String id = App.getApp().getUserInfo().userid;
        assertEquals("13900000009", server.users().get(id).get("mobile").getAsString());
        assertEquals("100", server.users().get(id).get("balance").getAsString());
    }

    /** "Get code" counts down from 60 and sends no second code meanwhile; a registered mobile gets none. */
    @Test
    public void sendCodeCountdown() throws Exception {
        LoginActivity login = tapTo(toHome().findViewById(R.id.personalLL), LoginActivity.class);
        RegistActivity regist = tapTo(login.findViewById(R.id.tv_regist), RegistActivity.class);
        tapToast(regist, R.id.tv_sendcode, regist.getString(R.string.Pwd_txt_2));
        type(regist, R.id.et_mobile, "13800000001");
        tapToast(regist, R.id.tv_sendcode, "This mobile number is already registered");

        type(regist, R.id.et_mobile, "13900000009");
        regist.findViewById(R.id.tv_sendcode).performClick();
        waitFor(() -> text(regist, R.id.tv_sendcode).equals("59"));
        String code = AccountRoutes.sms("13900000009");
        regist.findViewById(R.id.tv_sendcode).performClick();
        waitFor(() -> text(regist, R.id.tv_sendcode).equals("58"));
        assertEquals(code, AccountRoutes.sms("13900000009"));
    }

    /** Sign-up checks: passwords must match, and the server wants a code sent to the mobile first. */
    @Test
    public void registerChecks() throws Exception {
        LoginActivity login = tapTo(toHome().findViewById(R.id.personalLL), LoginActivity.class);
        RegistActivity regist = tapTo(login.findViewById(R.id.tv_regist), RegistActivity.class);
        type(regist, R.id.et_mobile, "13900000009");
        type(regist, R.id.et_pwd, "secret");
        type(regist, R.id.et_pwd_confirm, "secreT");
        tapToast(regist, R.id.tv_submit, regist.getString(R.string.Pwd_tip_3));
        type(regist, R.id.et_pwd_confirm, "secret");
        tapToast(regist, R.id.tv_submit, "Please get a verification code first");
        assertFalse(regist.isFinishing());
        assertEquals(null, App.getApp().getUserInfo());
    }

    /** A forgotten password is reset with the code sent to the phone; a wrong code is refused. */
    @Test
    public void resetPassword() throws Exception {
        LoginActivity login = tapTo(toHome().findViewById(R.id.personalLL), LoginActivity.class);
        PwdActivity pwd = tapTo(login.findViewById(R.id.tv_forget), PwdActivity.class);
        type(pwd, R.id.et_mobile, "13800000002");
        tapToast(pwd, R.id.tv_sendcode, "The code has been sent");
        type(pwd, R.id.et_pwd, "newpass");
        type(pwd, R.id.et_pwd_confirm, "newpass");
        tapToast(pwd, R.id.tv_submit, pwd.getString(R.string.Pwd_txt_3));
        type(pwd, R.id.et_code, "000000".equals(AccountRoutes.sms("13800000002")) ? "111111" : "000000");
        tapToast(pwd, R.id.tv_submit, "Wrong verification code");
        type(pwd, R.id.et_code, AccountRoutes.sms("13800000002"));
        tapToast(pwd, R.id.tv_submit, "The password has been changed");
        assertTrue(pwd.isFinishing());

        type(login, R.id.et_mobile, "13800000002");
        type(login, R.id.et_pwd, "newpass");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("10002", App.getApp().getUserInfo().userid);
    }
}
