package com.zalvidex.momo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity the way a launcher would, follows
 * each activity that it starts, and prints every screen that opens (view tree with ids and
 * texts, and any dialog that shows). Before that it starts the stand-in backend and registers a
 * second user there, so that the lists have someone to show.
 *
 * Not a unit test: its name does not match surefire's includes, so `mvn test` skips it.
 * Run it with:  mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    /**
     * Caps the run, so a chain of activities that keep starting others still ends.
     */
    private static final int MAX_SCREENS = 5;

    @Test
    public void launch() throws Exception {
        // Registered before the launch, so lists loaded at start-up already include this user.
        TestServer.get().registerUser("Second client");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest of " + app.getPackageName());
        }
        // Stops when an activity starts nothing more or after MAX_SCREENS screens.
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            String cls = intent.getComponent().getClassName();
            Class<? extends Activity> activityClass;
            try {
                // asSubclass throws ClassCastException if the component is not an Activity.
                activityClass = Class.forName(cls).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(cls + " is not in the build yet", e);
            }
            System.out.println("=== launching " + cls);
            // setup runs the activity through create, start, resume and visible.
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            // Runs posted main-thread work, so views filled by callbacks appear in the dump.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("=== window of " + cls);
            dump(activity.getWindow().getDecorView(), 0);
            // Only the latest dialog is checked. An earlier one still showing is not printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("=== dialog " + dialog.getClass().getName());
                dump(dialog.getWindow().getDecorView(), 0);
            }
            // Takes the oldest activity this one started. Later starts are not followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("=== end");
    }

    private static void dump(View v, int depth) {
        // Invisible and gone views are skipped along with their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            line.append(" #").append(idName(v));
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                line.append("  \"").append(t).append('"');
            }
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }

    private static String idName(View v) {
        try {
            Resources r = v.getResources();
            return r.getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            // An id with no resource name prints as hex, so id 5 gives 0x00000005.
            return String.format("0x%08x", v.getId());
        }
    }
}
