package com.bratetix.onetwo.module.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.personal.edit.CityPickerDialog;
import com.bratetix.onetwo.module.personal.edit.EditInfoActivity;
import com.bratetix.onetwo.module.personal.edit.EditLiveCoverActivity;
import com.bratetix.onetwo.module.personal.edit.EditNickActivity;
import com.bratetix.onetwo.module.personal.edit.GenderDialog;
import com.bratetix.onetwo.module.personal.level.MyLevelActivity;
import com.bratetix.onetwo.module.personal.shouhuoaddress.ShouHuoAddressActivity;
import com.bratetix.onetwo.widget.activity.ShareActivity;
import com.bratetix.onetwo.module.task.tuiguang.MyTuiGuangActivity;
import com.bratetix.onetwo.widget.activity.ImageCropActivity;
import com.bratetix.onetwo.widget.dialog.PhotoChooseDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.wheelview.one.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalCentreTest extends FromStart {

    private static String user(String userid, String key) {
        return server.users().get(userid).has(key) ? server.users().get(userid).get(key).getAsString() : "";
    }

    /** The personal tab shows the signed-in user; its menu opens the address screen. */
    @Test
    public void personalTabShowsTheUser() throws Exception {
        Activity personal = tap(home("30001"), R.id.personalLL);
        assertTrue(personal instanceof Personal2Activity);
        assertEquals("Mia", text(personal, R.id.infoView));
        assertEquals("30001", text(personal, R.id.tv_number));
        assertEquals("500", text(personal, R.id.tv_balance));
        assertEquals("120", text(personal, R.id.tv_point));
        assertTrue(fromGrid(personal, 3) instanceof ShouHuoAddressActivity);
    }

    /** A new nickname is saved on the server and shows on the editor and the personal tab. */
    @Test
    public void editedNicknameIsSavedAndShown() throws Exception {
        Activity personal = tap(home("30001"), R.id.personalLL);
        Activity edit = tap(personal, R.id.iv_edit);
        edit.findViewById(R.id.nickLL).performClick();
        ShadowActivity.IntentForResult asked = nextForResult(edit);
        Activity nick = start(asked.intent);
        ((EditText) nick.findViewById(R.id.et_what)).setText("Mia Rose");
        nick.findViewById(R.id.tv_submit).performClick();
        answer(edit, asked, nick);
        waitFor(() -> "Mia Rose".equals(user("30001", "nickname")));
        waitFor(() -> text(edit, R.id.tv_nick).equals("Mia Rose"));
        assertEquals("Mia Rose", text(personal, R.id.infoView));

        edit.findViewById(R.id.genderLL).performClick();
        dialog(GenderDialog.class).findViewById(R.id.tv_boy).performClick();
        waitFor(() -> "1".equals(user("30001", "gender")));
    }

    /** An empty nickname stays on the editor; one too long is refused by the server, whose reason shows. */
    @Test
    public void emptyOrTooLongNicknameIsRefused() throws Exception {
        signIn("30001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNickActivity.class);
        Activity nick = start(intent);
        ((EditText) nick.findViewById(R.id.et_what)).setText("");
        nick.findViewById(R.id.tv_submit).performClick();
        assertEquals(nick.getString(R.string.Edit_tip_1), ShadowToast.getTextOfLatestToast());
        assertTrue(!nick.isFinishing());

        Activity edit = tap(tap(home("30001"), R.id.personalLL), R.id.iv_edit);
        edit.findViewById(R.id.nickLL).performClick();
        ShadowActivity.IntentForResult asked = nextForResult(edit);
        nick = start(asked.intent);
        ((EditText) nick.findViewById(R.id.et_what)).setText("A nickname far too long");
        nick.findViewById(R.id.tv_submit).performClick();
        answer(edit, asked, nick);
        waitFor(() -> "A nickname has at most 12 characters".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mia", user("30001", "nickname"));
    }

    /** After the first start the home-town picker lists the synced provinces and their cities; the pick is saved. */
    @Test
    public void homeTownIsPickedFromTheSyncedRegions() throws Exception {
        Activity edit = tap(tap(home("30001"), R.id.personalLL), R.id.iv_edit);
        // the regions come with the catalog sync that the main screen started
        waitFor(() -> ShadowLog.getLogsForTag("tag_getdata").stream().anyMatch(l -> l.msg.equals("getAllCity: done")));
        edit.findViewById(R.id.cityLL).performClick();
        CityPickerDialog picker = dialog(CityPickerDialog.class);
        WheelView<?> provinces = picker.findViewById(R.id.wv_province);
        WheelView<?> cities = picker.findViewById(R.id.wv_city);
        provinces.setSelection(3);
        idle(100);
        assertEquals(Arrays.asList("上海市", "天津市", "广东省", "浙江省", "四川省"), rows(provinces));
        assertEquals(Arrays.asList("广州市", "深圳市", "珠海市"), rows(cities));
        cities.setSelection(1);
        picker.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> "深圳市".equals(user("30001", "hometown_city")));
        assertEquals("广东省", user("30001", "hometown_province"));
        waitFor(() -> "广东省 深圳市".equals(text(edit, R.id.tv_city)));
    }

    /** The texts of a wheel's rows on screen. */
    private static List<String> rows(WheelView<?> wheel) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            if (wheel.getChildAt(i) instanceof TextView) {
                out.add(((TextView) wheel.getChildAt(i)).getText().toString());
            }
        }
        return out;
    }

    /** A picture from the gallery is cropped and uploaded as the live cover. */
    @Test
    public void liveCoverIsCroppedAndUploaded() throws Exception {
        Activity edit = tap(tap(home("30001"), R.id.personalLL), R.id.iv_edit);
        Activity cover = tap(edit, R.id.coverLL);
        assertTrue(cover instanceof EditLiveCoverActivity);
        cover.findViewById(R.id.iv_cover).performClick();
        dialog(PhotoChooseDialog.class).findViewById(R.id.tv_choosephoto).performClick();
        ShadowActivity.IntentForResult gallery = nextForResult(cover);

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(cover).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult cropAsked = nextForResult(cover);
        Activity crop = start(cropAsked.intent);
        assertTrue(crop instanceof ImageCropActivity);
        crop.findViewById(R.id.tv_confirm).performClick();
        answer(cover, cropAsked, crop);

        cover.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> user("30001", "live_banner").startsWith("cover/crop_"));
        waitFor(() -> cover.getString(R.string.Edit_tip_6).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The level screen shows the user's level and the experience within it. */
    @Test
    public void levelScreenShowsTheLevel() throws Exception {
        Activity personal = personalGrid("10001");
        Activity level = fromGrid(personal, 4);
        assertTrue(level instanceof MyLevelActivity);
        assertEquals("LV 2", text(level, R.id.tv_level));
        assertEquals("Player", text(level, R.id.tv_levelname));
        assertEquals("450/900", text(level, R.id.tv_exp));
    }

    /** The promotion screen shows the user's code and shares it; a recommender code is saved. */
    @Test
    public void promotionCodeIsSharedAndRecommenderSaved() throws Exception {
        Activity personal = personalGrid("30001");
        Activity promotion = fromGrid(personal, 0);
        assertTrue(promotion instanceof MyTuiGuangActivity);
        assertEquals("30001", text(promotion, R.id.tv_code));
        Activity share = tap(promotion, R.id.iv_share);
        assertTrue(share instanceof ShareActivity);
        assertEquals(4, share.getIntent().getIntExtra("mode", 0));

        Activity recommend = tap(tap(personal, R.id.iv_edit), R.id.recommendLL);
        ((EditText) recommend.findViewById(R.id.et_what)).setText("30001");
        recommend.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> "No other user has this code".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) recommend.findViewById(R.id.et_what)).setText("30002");
        recommend.findViewById(R.id.tv_submit).performClick();
        waitFor(recommend::isFinishing);
        assertEquals("30002", user("30001", "tuijianren"));
    }
}
