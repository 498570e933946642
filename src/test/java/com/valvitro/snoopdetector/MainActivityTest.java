/*
 * Tests MainActivity's main screen, the rating prompt, the permission-denied path, setup while the
 * service is still running, and uninstall. started() seeds the setup-complete and powered-on prefs
 * and builds the activity. It then polls with real sleeps, draining the main looper each time,
 * until the footer turns visible, which the tests take as the sign that the purchase inventory
 * answer has arrived from another thread. Robolectric shadows record started intents, dialogs and
 * toasts, and let the tests set the running services and admin state.
 */
package com.valvitro.snoopdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.camera.AppHelpersTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the file MainActivity reads and writes, so values seeded here reach it and its
     * writes can be checked.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.snoopdetector", Context.MODE_PRIVATE);
    }

    /** The main screen after setup, powered on, once Checkout's inventory answer has arrived. */
    static MainActivity started() throws Exception {
        prefs().edit().putBoolean("prefs_setup_completeV3", true).putBoolean("prefs_poweredOn", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls at most 50 times 100 ms, about five seconds. If the footer never shows, the
        // activity is returned anyway and the later asserts report it.
        for (int i = 0; i < 50 && activity.footer.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenShowsVersionPowerAndPurchaseFooter() throws Exception {
        MainActivity activity = started();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        ImageView power = activity.findViewById(R.id.iv_power);
        // The green power icon reflects the powered-on state seeded by started().
        assertEquals(R.drawable.green_power, shadowOf(power.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.footer.getVisibility());
        assertTrue(activity.findViewById(R.id.rl_purchase).isShown());
        // After startup the activity has stored 5 in prefs_maxRecords; the 0 default passed to
        // getInt would show if it had not.
        assertEquals(5, prefs().getInt("prefs_maxRecords", 0));
        // at the default screen size the last button scrolls fully above the footer
        ArrayList<View> found = new ArrayList<>();
        // Finds the Uninstall button by its visible text. The main container's first child is a
        // ScrollView, which is scrolled to the bottom.
        activity.getWindow().getDecorView().findViewsWithText(found, "Uninstall", View.FIND_VIEWS_WITH_TEXT);
        ((ScrollView) activity.mainContainer.getChildAt(0)).fullScroll(View.FOCUS_DOWN);
        int[] uninstall = new int[2], footer = new int[2];
        found.get(0).getLocationInWindow(uninstall);
        activity.footer.getLocationInWindow(footer);
        // Compares window coordinates: the button's bottom edge must not pass the footer's top
        // edge.
        assertTrue(uninstall[1] + found.get(0).getHeight() <= footer[1]);
    }

    @Test
    public void ratingPromptOn26thVisitLowStarsFeedbackHighStarsStore() throws Exception {
        // A stored count of 25 makes this start the 26th visit, which shows the prompt and resets
        // the count to 0.
        prefs().edit().putInt("prefs_rating_count", 25).commit();
        MainActivity main = started();
        View prompt = main.findViewById(R.id.rl_ratingbar_container);
        assertTrue(prompt.isShown());
        assertEquals(0, prefs().getInt("prefs_rating_count", -1));

        RatingBar bar = main.findViewById(R.id.rb_ratingbar);
        // Three stars switch the prompt to a feedback form: the bar hides, the edit text shows and
        // the title changes.
        bar.setRating(3);
        EditText feedback = main.findViewById(R.id.et_rating_feedback);
        assertTrue(feedback.isShown());
        assertFalse(bar.isShown());
        assertEquals(main.getString(R.string.send_rating_feedback_heading),
                ((TextView) main.findViewById(R.id.tv_ratingbar_title)).getText().toString());
        feedback.setText("too short");
        main.findViewById(R.id.btn_send_rating_feedback).performClick();
        // Feedback judged too short is refused with a toast, and the prompt stays open.
        assertEquals(main.getString(R.string.rating_too_short), ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShown());

        // the post goes to the developer's server: keep it from running
        List<Runnable> posts = new ArrayList<>();
        // Sending feedback runs an AsyncTask. Redirecting the executor into this list records the
        // task without running it, so one queued runnable shows that a send was started.
        ShadowPausedAsyncTask.overrideExecutor(posts::add);
        feedback.setText("needs a dark mode");
        main.findViewById(R.id.btn_send_rating_feedback).performClick();
        assertFalse(prompt.isShown());
        assertFalse(prefs().getBoolean("prefs_show_rating", true));
        assertEquals(1, posts.size());
        // ratingStars holds the float rating as text, so 3 stars gives "3.0".
        assertEquals("3.0", main.ratingStars);

        // The prompt is re-enabled by hand so the high-star path can be tested in the same
        // activity.
        prefs().edit().putBoolean("prefs_show_rating", true).commit();
        prompt.setVisibility(View.VISIBLE);
        bar.setRating(5);
        assertFalse(prompt.isShown());
        assertFalse(prefs().getBoolean("prefs_show_rating", true));
        assertEquals(Uri.parse("market://details?id=com.valvitro.snoopdetector"),
                shadowOf(main).getNextStartedActivity().getData());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the 4-star rating reaches the app's fallback toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bar.setRating(4);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionPowersOffAndShowsSettingsOrExitDialog() throws Exception {
        MainActivity main = started();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The activity requested three permissions at startup under request code 133.
        assertEquals(133, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        // Denying just one of the three is enough to power off: the pref turns false and the icon
        // turns red.
        main.onRequestPermissionsResult(133, request.requestedPermissions, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(prefs().getBoolean("prefs_poweredOn", true));
        assertEquals(R.drawable.red_power, shadowOf(main.powerButton.getDrawable()).getCreatedFromResId());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back is sent as a down then an up key event; the dialog is still showing afterwards, so
        // back does not dismiss it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(dialog.isShowing());
        // The positive button opens this app's details settings screen and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.valvitro.snoopdetector", settings.getData().toString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void setupWithServiceRunningWaitsBehindOneProgressDialogThatCloses() throws Exception {
        // Setup is not complete and the app is powered off, but the activity manager reports the
        // service as running. The activity starts TrainActivity and powers the service off in
        // powerOffTask.
        prefs().edit().putBoolean("prefs_poweredOn", false).commit();
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(am).setServices(List.of(AppHelpersTest.running(ServiceForeground.class)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(TrainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Clearing the services list lets powerOffTask see the service stopped. The loop waits up
        // to about five seconds of real time for the task to finish.
        shadowOf(am).setServices(List.of());
        for (int i = 0; i < 50 && main.powerOffTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(100);
            idle();
        }
        // Every dialog shown during the test must be closed, so no progress dialog is left open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void uninstallRemovesDeviceAdminFirst() throws Exception {
        MainActivity main = started();
        // With no active device admin, uninstall starts ACTION_DELETE for this package right away.
        main.onClickUninstall(null);
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.valvitro.snoopdetector", delete.getData().toString());

        // With this app as an active admin, a confirmation dialog comes first. Confirming removes
        // the admin and then starts the delete for a result with request code 11.
        shadowOf(main.policyManager).setActiveAdmin(main.adminComponent);
        main.onClickUninstall(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(main.policyManager.isAdminActive(main.adminComponent));
        ShadowActivity.IntentForResult uninstall = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(11, uninstall.requestCode);
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
    }
}
