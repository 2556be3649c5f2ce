/*
 * Plays the device's side for the tests: builds the launcher intent MainActivity receives,
 * launches it through Robolectric, and waits on a condition by stepping the main looper while
 * granting each new permission request, as a user tapping allow would. launchToWebFrame chains
 * launch with a wait for the splash to go.
 */
package kr.co.calnevik.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import kr.co.calnevik.mobile.Activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The host's part, as the phone plays it: the launcher intent, a user tapping allow, time passing. */
public final class AppHost {
    private AppHost() {}

    public static Intent launcherIntent(String passUrl) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("kr.co.calnevik.mobile", MainActivity.class.getName());
        // With no passUrl the intent carries no extra at all, not a null one.
        return passUrl == null ? intent : intent.putExtra("passUrl", passUrl);
    }

    public static MainActivity launch(String passUrl) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcherIntent(passUrl));
        // setup() takes the activity through create, start, resume and visible.
        return controller.setup().get();
    }

    /** Launches and runs through the splash until the web frame shows. */
    public static MainActivity launchToWebFrame(String passUrl) {
        MainActivity activity = launch(passUrl);
        // The wait's result is ignored, so a splash still showing after the time is up goes
        // unreported here.
        run(activity, () -> activity.findViewById(R.id.splashView).getVisibility() == View.GONE, 15000);
        return activity;
    }

    /** Runs the main looper, answering the activity's permission requests (if any) with allow, until done or the time is up. */
    public static boolean run(Activity activity, BooleanSupplier done, long millis) {
        // The deadline is on the wall clock while each pass moves looper time 100 ms and sleeps 20
        // ms, so looper time can run far ahead: a 15000 ms wait allows up to about 750 passes, or
        // 75 s of looper time.
        long end = System.currentTimeMillis() + millis;
        ShadowActivity.PermissionsRequest answered = null;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
            // Compared by identity, so the same last request is answered once and a newer one in
            // turn.
            if (request != null && request != answered) {
                answered = request;
                Application app = RuntimeEnvironment.getApplication();
                // Granting in the shadow application as well as reporting to the activity makes
                // later permission checks pass too.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and goes on polling until done or the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Checks once more, so false means the time ran out.
        return done.getAsBoolean();
    }
}
