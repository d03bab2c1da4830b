package com.bratetix.onetwo.module.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.city.CityChooseActivity;
import com.bratetix.onetwo.module.main.Main1Activity;
import com.bratetix.onetwo.module.main.MainScreens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that the lists of full-width covers show all their rooms. */
@Config(qualifiers = "h2000dp")
public class Home1ActivityTest extends MainScreens {

    /**
     * Main1Activity syncs the city tables (with gift list2); the nearby tab lists the
     * located city's rooms; the city chooser shows the located city, searches by pinyin (no match
     * shows nothing) and the chosen city's rooms replace the list.
     */
    @Test
    public void nearbyListFollowsTheChosenCity() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        signIn("10001");
        Home1Activity home = follow(startScreen(Main1Activity.class), Home1Activity.class);
        waitFor(() -> logged("getAllCity: done") > 0);
        assertEquals(3, App.getApp().getGiftListFromPreference().size());

        home.findViewById(R.id.tv_new).performClick();
        waitForList(home, "Kai");
        assertTrue(shows(home, "Mia"));
        assertFalse(shows(home, "Zoe"));
        assertEquals("北京市", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());

        home.findViewById(R.id.cityLL).performClick();
        CityChooseActivity choose = follow(home, CityChooseActivity.class);
        waitFor(() -> shows(choose, "安庆市") && shows(choose, "A"));
        RecyclerView search = choose.findViewById(R.id.rv_search);
        ((EditText) choose.findViewById(R.id.et_search)).setText("zzz");
        waitFor(() -> search.isShown() && search.getChildCount() == 0);
        ((EditText) choose.findViewById(R.id.et_search)).setText("shang");
        waitFor(() -> text(search, "上海市") != null);
        item(text(search, "上海市")).performClick();
        assertTrue(choose.isFinishing());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("021", result.getStringExtra("citycode"));

        shadowOf(home).receiveResult(choose.getIntent(), Activity.RESULT_OK, result);
        waitForList(home, "Zoe");
        assertFalse(shows(home, "Mia"));
        assertEquals("上海市", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());

        // the located city, picked from the search, comes back with its id too
        home.findViewById(R.id.cityLL).performClick();
        CityChooseActivity again = follow(home, CityChooseActivity.class);
        waitFor(() -> shows(again, "安庆市"));
        RecyclerView found = again.findViewById(R.id.rv_search);
        ((EditText) again.findViewById(R.id.et_search)).setText("beijing");
        waitFor(() -> text(found, "北京市") != null);
        item(text(found, "北京市")).performClick();
        assertEquals("101", shadowOf(again).getResultIntent().getStringExtra("cityid"));
    }
}
