package com.bratetix.onetwo.module.main;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.db.AppDataBase;
import com.bratetix.onetwo.db.city.CityAllTable;
import com.bratetix.onetwo.db.city.CityTable;
import com.bratetix.onetwo.db.city.ProvinceTable;
import com.bratetix.onetwo.module.home.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends MainScreens {

    /** Room refuses the main thread: the test reads and writes the tables from another one. */
    private static <T> T off(java.util.concurrent.Callable<T> work) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static boolean synced() {
        return logged("getAllCity: done") > 0;
    }

    /** MainActivity opens the live home and syncs regions into the tables, gifts and mounts into the preferences. */
    @Test
    public void catalogsAreSynced() throws Exception {
        signIn("10001");
        MainActivity main = startScreen(MainActivity.class);
        follow(main, HomeActivity.class);
        waitFor(MainActivityTest::synced);
        AppDataBase db = App.getApp().getAppDB();
        assertEquals(18, off(() -> db.getCityAllDao().getAll()).size());
        assertEquals(9, off(() -> db.getProvinceDao().findAllProvinces()).size());
        List<CityTable> cities = off(() -> db.getCityDao().getAll());
        assertEquals(18, cities.size());
        assertTrue(cities.stream().anyMatch(c -> c.name.equals("深圳市") && c.code.equals("0755") && c.province_id == 4));
        assertEquals("Yacht", App.getApp().getGiftListFromPreference().get(2).name);
        String prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).getAll().toString();
        assertTrue(prefs.contains("Popular") && prefs.contains("Limousine"));
    }

    /** With the region tables full the sync leaves them alone (the gift catalog is still fetched). */
    @Test
    public void fullTablesAreNotSyncedAgain() throws Exception {
        AppDataBase db = App.getApp().getAppDB();
        off(() -> {
            ProvinceTable province = new ProvinceTable();
            province.id = 1;
            province.name = "province";
            db.getProvinceDao().insert(province);
            for (int i = 1; i <= 362; i++) {
                CityAllTable all = new CityAllTable();
                all.id = i;
                all.name = "city" + i;
                all.pinyin = "city";
                db.getCityAllDao().insert(all);
                CityTable city = new CityTable();
                city.id = i;
                city.name = "city" + i;
                city.province_id = 1;
                db.getCityDao().insert(city);
            }
            return null;
        });
        startScreen(MainActivity.class);
        waitFor(MainActivityTest::synced);
        assertEquals(362, off(() -> db.getCityAllDao().getAll()).size());
        assertEquals("city1", off(() -> db.getCityDao().getAll()).get(0).name);
        assertEquals(1, off(() -> db.getProvinceDao().findAllProvinces()).size());
        assertEquals(3, App.getApp().getGiftListFromPreference().size());
    }

    public static class NetworkEvents {
        final List<Boolean> seen = new ArrayList<>();

        @Subscribe
        public void on(NetWorkStatus status) {
            seen.add(status.available);
        }
    }

    /** The network callback posts each change as a NetWorkStatus. */
    @Test
    public void networkChangesArePosted() throws Exception {
        startScreen(MainActivity.class);
        NetworkEvents events = new NetworkEvents();
        EventBus.getDefault().register(events);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        assertEquals(List.of(false, true), events.seen);
    }
}
