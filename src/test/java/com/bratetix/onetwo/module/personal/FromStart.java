package com.bratetix.onetwo.module.personal;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bratetix.onetwo.AppTest;
import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests of the personal, shop and income screens: they reach them from the app's start, as a user does,
 * on a phone-sized screen (the personal grid lists all its rows only on one that tall).
 */
@Config(qualifiers = "w360dp-h800dp")
public abstract class FromStart extends AppTest {

    /** Signs in, starts the app from its launcher (permissions granted) and follows it to the home tab. */
    protected static ZhuaWaWaActivity home(String userid) throws Exception {
        signIn(userid);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity screen = launch();
        while (!(screen instanceof ZhuaWaWaActivity)) {
            screen = next(screen);
        }
        return (ZhuaWaWaActivity) screen;
    }

    /** PersonalActivity, the personal screen with the full grid, for a user who started the app. */
    protected static Activity personalGrid(String userid) throws Exception {
        home(userid);
        return start(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
    }

    /** Taps a row of the personal grid and starts the screen it opens. */
    protected static Activity fromGrid(Activity personal, int position) throws Exception {
        return tap(personal, row(personal, com.bratetix.onetwo.R.id.rv_function, position));
    }

    /** Lets the app run for a while, as a user who looks at the screen before acting. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Waits for the screen to start another and starts that one. */
    protected static Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** Taps a view and starts the screen the tap opens. */
    protected static Activity tap(Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        return next(from);
    }

    /** Taps a view inside a fragment or dialog and starts the screen that opens. */
    protected static Activity tap(Activity from, View view) throws Exception {
        view.performClick();
        return next(from);
    }

    /** Waits for the screen to start another for a result; the request, to answer with {@link #answer}. */
    protected static ShadowActivity.IntentForResult nextForResult(Activity from) {
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (asked[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        shadowOf(from).getNextStartedActivity();
        return asked[0];
    }

    /** Hands the result a finished screen set back to the screen that asked for it. */
    protected static void answer(Activity from, ShadowActivity.IntentForResult asked, Activity child) {
        shadowOf(from).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The row of a list at a position, once the list shows it. */
    protected static View row(Activity screen, int listId, int position) {
        return row(screen.getWindow().getDecorView(), listId, position);
    }

    /** The row of a list inside a view (a page of a pager, say) at a position, once the list shows it. */
    protected static View row(View root, int listId, int position) {
        View[] found = new View[1];
        waitFor(() -> {
            RecyclerView list = (RecyclerView) root.findViewById(listId);
            RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(position);
            return (found[0] = holder == null ? null : holder.itemView) != null;
        });
        return found[0];
    }

    protected static boolean showing(Class<? extends Dialog> type) {
        return type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * Waits until the charge request made after choosing how to pay is answered: the billing screen
     * opens, or the refusal shows.
     */
    protected static void waitForBilling(Activity screen) {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(screen).peekNextStartedActivity() != null);
    }

    /** The view of a page (fragment) of a screen's pager. */
    protected static View page(Activity screen, Class<? extends Fragment> type) {
        View[] found = new View[1];
        waitFor(() -> {
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f.getView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The dialog on top, once one of the class shows. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T dialog(Class<T> type) {
        waitFor(() -> showing(type));
        return (T) ShadowDialog.getLatestDialog();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
