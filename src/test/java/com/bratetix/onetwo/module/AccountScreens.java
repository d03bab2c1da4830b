package com.bratetix.onetwo.module;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account, settings and user tests: the way from the launcher to a screen, and what it shows. */
public abstract class AccountScreens extends AppTest {

    /** Starts the app from its launcher, grants what it asks for and follows it to the claw-machine home. */
    protected static ZhuaWaWaActivity toHome() throws Exception {
        Activity launcher = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Activity screen = launcher;
        while (!(screen instanceof ZhuaWaWaActivity)) {
            screen = next();
        }
        return (ZhuaWaWaActivity) screen;
    }

    /** Taps the view and starts the screen it opens. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T tapTo(View view, Class<T> screen) throws Exception {
        view.performClick();
        Activity next = next();
        if (!screen.isInstance(next)) {
            throw new AssertionError("opened " + next.getClass().getSimpleName());
        }
        return (T) next;
    }

    /** Brings the screen back to the front, as when the one opened above it closes. */
    protected static void backTo(Activity screen) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    /** Taps the view, lets the user act on the screen it opens for a result, and hands the result back. */
    protected static void pick(Activity caller, int id, java.util.function.Consumer<Activity> act) throws Exception {
        caller.findViewById(id).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        Activity picker = start(asked.intent);
        act.accept(picker);
        shadowOf(caller).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Signed in as the user, from the start to the home, then the screen as its caller opens it. */
    protected static <T extends Activity> T open(String userid, Class<T> screen, Intent intent) throws Exception {
        signIn(userid);
        toHome();
        waitFor(() -> App.getApp().getUserInfo().follow_num != null);
        return screen.cast(start(intent.setClass(App.getApp(), screen)));
    }

    /** Starts the next screen the app asks to open (waiting for it). */
    protected static Activity next() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return start(next[0]);
    }

    /** Taps the view of the screen and waits for the toast it brings. */
    protected static void tapToast(Activity screen, int id, String toast) {
        screen.findViewById(id).performClick();
        waitToast(toast);
    }

    /** Waits for a toast with this text. */
    protected static void waitToast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast \"" + ShadowToast.getTextOfLatestToast() + "\", not \"" + text + "\"");
        }
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The address the screen's web view loaded. */
    protected static String webUrl(Activity web) {
        View view = web.findViewById(R.id.webview);
        if (!(view instanceof android.webkit.WebView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
    }

    /** Whether the screen shows a text view with this text. */
    protected static boolean shows(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    private static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row (a direct child of a RecyclerView) that holds the view with this text, or null. */
    protected static View row(View root, String text) {
        View v = find(root, text);
        while (v != null && !(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }
}
