package com.bratetix.onetwo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app from the manifest's launcher, grants the permissions
 * it asks for as a user would, follows the screens it opens and prints what each shows.
 * Not part of the test suite (its name does not end in Test).
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        show(screen);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("  asks for " + Arrays.toString(asked.requestedPermissions) + ": granted");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        for (int i = 0; i < 6; i++) {
            final Activity current = screen;
            Intent[] next = new Intent[1];
            long end = System.currentTimeMillis() + 8000;
            while (next[0] == null && System.currentTimeMillis() < end && !current.isFinishing()) {
                waitFor(() -> true);
                next[0] = shadowOf(current).getNextStartedActivity();
            }
            if (next[0] == null && current.isFinishing()) {
                next[0] = shadowOf(current).getNextStartedActivity();
            }
            if (next[0] == null) {
                break;
            }
            if (next[0].getComponent() == null) {
                continue; // the system's permission screen, answered above
            }
            System.out.println("  opens " + next[0].getComponent().getShortClassName());
            screen = start(next[0]);
            show(screen);
        }
    }

    private static void show(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog] " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String idName(View view) {
        try {
            return " " + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "image" + idName(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
