package com.bratetix.onetwo.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the main-screen tests: the way from the launcher to the home, and finding what a screen shows. */
public abstract class MainScreens extends AppTest {

    /**
     * A test's screens stay alive after it (nothing destroys them): the catalog sync a main screen
     * started is let finish within its test, and a new event bus keeps the screens from hearing the
     * next test's events.
     */
    @After
    public void leaveNothingRunning() throws Exception {
        waitFor(() -> logged("getAllGift: start") == logged("getAllCity: done"));
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** How often the main screens' catalog sync logged this step in this test. */
    protected static long logged(String step) {
        return ShadowLog.getLogsForTag("tag_getdata").stream().filter(l -> l.msg.equals(step)).count();
    }

    /** Starts the app from its launcher, grants what it asks for and follows it to the claw-machine home. */
    protected static ZhuaWaWaActivity toHome() throws Exception {
        return follow(grant(launch()), ZhuaWaWaActivity.class);
    }

    /**
     * Starts a screen the start does not reach as the host starts it from the manifest, once the
     * launcher has set the API host from its setting.
     */
    protected static <T extends Activity> T startScreen(Class<T> screen) throws Exception {
        launch();
        return screen.cast(start(new Intent(RuntimeEnvironment.getApplication(), screen)));
    }

    /** Grants the permissions the launcher asked for, as a user taps "allow". */
    protected static Activity grant(Activity launcher) {
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        return launcher;
    }

    /** Starts each screen the app opens after the given one, until one of the class shows. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> to) throws Exception {
        Activity screen = from;
        do {
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = opened()) != null && next[0].getComponent() != null);
            screen = start(next[0]);
        } while (!to.isInstance(screen));
        return (T) screen;
    }

    /** The next screen the app asked to open, or null. */
    protected static Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The shown view with exactly this text, or null. */
    protected static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static boolean shows(Activity screen, String text) {
        return text(screen.getWindow().getDecorView(), text) != null;
    }

    /**
     * Waits until the screen shows the text and every image load on it has ended, as a user looks
     * at a loaded list before tapping (the app changes its lists on the HTTP thread, so a tap while
     * images still arrive can meet a list half changed).
     */
    protected static void waitForList(Activity screen, String text) {
        waitFor(() -> shows(screen, text) && imagesLoaded(screen.getWindow().getDecorView()));
    }

    private static boolean imagesLoaded(View view) {
        if (view.getTag() instanceof com.bumptech.glide.request.Request) {
            com.bumptech.glide.request.Request load = (com.bumptech.glide.request.Request) view.getTag();
            return load.isComplete() || load.isFailed() || load.isCancelled();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!imagesLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The list item (the row a list shows) that holds this view. */
    protected static View item(View view) {
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A finger drag on the view by dy pixels, then lifted. */
    protected static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = dy > 0 ? 20 : view.getHeight() - 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
