/*
 * Drives the app from its launcher entry inside Robolectric, the way a phone would. It follows up
 * to five started activities in turn and prints, for each, the visible text of its window and of
 * any dialog still showing after ten seconds of main-looper time. The seed path comes from the
 * stub.store property, and StubStore is reset after it is set. Every permission the package
 * requests is granted before the first screen starts.
 */
package com.garlatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Player.StubStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start command: runs the app in Robolectric from its LAUNCHER activity against the stand-ins
 * and a seed (default stubs/data/sample-seed.json), as a phone would, and prints the screens it
 * reaches and what they show. Run: mvn -q -B test -Dtest=StartRun -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() throws Exception {
        // A stub.store given on the command line is kept; the sample seed is only the fallback,
        // and it is set before StubStore.reset is called.
        System.setProperty("stub.store", System.getProperty("stub.store", "stubs/data/sample-seed.json"));
        StubStore.reset();
        // installed with its permissions granted, as "adb install -g" does
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants each permission listed in requestedPermissions, so the activities start with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The resolved component is set on the intent because the loop loads the activity class by
        // name from getComponent(), which would otherwise be null.
        next.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.getComponentName());
        // Ends when a screen starts no further activity, or after five screens, so activities that
        // keep starting each other cannot loop forever.
        for (int screens = 0; next != null && screens < 5; screens++) {
            // setup() takes the activity through creation to a resumed, visible state; passing
            // next makes it the activity's intent.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            // Runs ten seconds of posted and delayed main-thread work before looking for a dialog
            // or a started activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // The latest dialog may belong to an earlier screen, so only one still showing is
            // printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                print("  dialog", dialog.getWindow().getDecorView());
            }
            // Takes the queued intent off the shadow; null ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Prints the screen name followed by each visible text in depth-first order, e.g.
     * "LoginActivity: [Name] [Sign in]".
     */
    static void print(String screen, View root) {
        StringBuilder shown = new StringBuilder();
        texts(root, shown);
        System.out.println(screen + ":" + shown);
    }

    static void texts(View view, StringBuilder shown) {
        // An invisible or gone view is skipped with its whole subtree, including any children that
        // are themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews, so they print. Empty text falls back to the hint;
        // when the hint is null too, StringBuilder appends "null".
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            shown.append(" [").append(text.length() > 0 ? text : ((TextView) view).getHint()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
