package com.bratetix.onetwo.module.identity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.AccountScreens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import api.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IdentityTest extends AccountScreens {

    /** A picture picked from the gallery for the request the screen made. */
    private static void pickPhoto(Activity screen, int id, String name) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        screen.findViewById(id).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private static int shownImage(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The form can be sent only when every field, the bank, the agent and both photos are
     * given; the verification is stored and the status screen then shows it under review.
     */
    @Test
    public void verify() throws Exception {
        IdentityActivity form = open("10002", IdentityActivity.class, new Intent());
        type(form, R.id.et_name, "Tom Lee");
        type(form, R.id.et_mobile, "13800000002");
        tapToast(form, R.id.tv_sendcode, "The code has been sent");
        type(form, R.id.et_code, AccountRoutes.sms("13800000002"));
        type(form, R.id.et_identify, "110101199001011234");
        type(form, R.id.et_job, "Designer");
        type(form, R.id.et_count, "6222000011112222");
        pick(form, R.id.bankLL, bank -> ((ListView) bank.findViewById(R.id.lv_banks)).performItemClick(null, 0, 0));
        pick(form, R.id.agentLL, agents -> {
            waitFor(() -> row(agents.getWindow().getDecorView(), "Anna(10003)") != null);
            row(agents.getWindow().getDecorView(), "Anna(10003)").performClick();
        });
        assertEquals("Anna", text(form, R.id.tv_agent));
        pickPhoto(form, R.id.iv_id_1, "hand.jpg");
        assertFalse(form.findViewById(R.id.tv_submit).isEnabled());
        pickPhoto(form, R.id.iv_id_2, "card.jpg");
        assertTrue(form.findViewById(R.id.tv_submit).isEnabled());

        tapToast(form, R.id.tv_submit, "Sent, the review takes a few days");
        waitFor(form::isFinishing);
        assertEquals("2", server.users().get("10002").get("person_verify").getAsString());
        assertEquals("card.jpg", AccountRoutes.verification("10002").get("id_pic"));
        assertEquals("10003", AccountRoutes.verification("10002").get("agentid"));

        IdentingActivity status = (IdentingActivity) start(new Intent(form, IdentingActivity.class));
        assertEquals(R.drawable.iden_ing, shownImage(status, R.id.iv_ing));
        assertEquals(R.drawable.iden_fail, shownImage(status, R.id.iv_ok));
    }

    /** For a verified user both steps passed. */
    @Test
    public void verifiedStatus() throws Exception {
        IdentingActivity status = open("10003", IdentingActivity.class, new Intent());
        assertEquals(R.drawable.iden_pass, shownImage(status, R.id.iv_ing));
        assertEquals(R.drawable.iden_pass, shownImage(status, R.id.iv_ok));
    }

    /** A verified user sends the talent verification with QQ and the code sent to the phone. */
    @Test
    public void talentVerify() throws Exception {
        PIdentityActivity form = open("10003", PIdentityActivity.class, new Intent());
        type(form, R.id.et_qq, "12345");
        type(form, R.id.et_mobile, "13800000003");
        assertFalse(form.findViewById(R.id.tv_submit).isEnabled());
        tapToast(form, R.id.tv_sendcode, "The code has been sent");
        type(form, R.id.et_code, AccountRoutes.sms("13800000003"));
        assertTrue(form.findViewById(R.id.tv_submit).isEnabled());
        tapToast(form, R.id.tv_submit, "Sent, the review takes a few days");
        waitFor(form::isFinishing);
        assertEquals("2", server.users().get("10003").get("person_verify2").getAsString());
    }
}
