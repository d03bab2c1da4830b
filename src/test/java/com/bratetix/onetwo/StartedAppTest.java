package com.bratetix.onetwo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Tests that go from the app's start to the main screen and on from there. */
public abstract class StartedAppTest extends AppTest {

    /** Starts the app from its launcher, grants what it asks, and follows it to the main screen. */
    protected static Activity mainScreen() throws Exception {
        Activity screen = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        while (!(screen instanceof ZhuaWaWaActivity)) {
            ShadowActivity current = shadowOf(screen);
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = current.getNextStartedActivity()) != null);
            if (next[0].getComponent() != null) {
                screen = start(next[0]);
            }
        }
        return screen;
    }

    /** Lets the answers still on their way come in while this test's screens are there. */
    @After
    public void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Taps the row or button showing the text; false when nothing shows it (yet). */
    protected static boolean tap(View root, String text) {
        for (View v : views(root, new ArrayList<>())) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                return v.performClick();
            }
        }
        return false;
    }

    protected static List<View> views(View v, List<View> out) {
        if (v.getVisibility() == View.VISIBLE) {
            out.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    views(((ViewGroup) v).getChildAt(i), out);
                }
            }
        }
        return out;
    }
}
