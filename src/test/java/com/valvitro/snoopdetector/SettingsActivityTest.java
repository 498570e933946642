/*
 * Drives the settings screen under Robolectric and checks what its dialogs, switches and buttons
 * persist and display. Each test seeds the purchase flag, builds the activity, taps a control and
 * drains the main looper so the dialog or toast posted by the tap exists before it is read. Stored
 * values are read back from the preferences file, not from the activity, so the tests check what
 * was persisted as well as what is shown.
 */
package com.valvitro.snoopdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Returns the private preferences file under the fixed name used throughout these tests, so
     * values written by the activity can be read back here.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.snoopdetector", Context.MODE_PRIVATE);
    }

    /**
     * The flag is written with commit, which is synchronous, so it is already stored when the
     * activity is built; setup() then drives the activity through create, start and resume.
     */
    static SettingsActivity open(boolean paid) {
        prefs().edit().putBoolean("prefs_isPurchased", paid).commit();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * The main looper is drained first because showing a dialog can be posted rather than done at
     * once. Call this right after the tap that opened the dialog, since it returns only the newest
     * one; the cast fails if that dialog is not an appcompat AlertDialog.
     */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Draining the looper after the tap lets everything the positive listener posted finish before
     * the caller asserts: preference writes, toasts and any follow-up dialog.
     */
    static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works only for dialogs that show a plain message, not for list or custom-view dialogs.
     */
    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Tapping the email row opens a dialog whose custom frame holds the text field; the positive
     * button submits whatever the field contains.
     */
    void enterEmail(SettingsActivity activity, String address) {
        activity.findViewById(R.id.tv_emailAddress).performClick();
        AlertDialog dialog = dialog();
        // getChildAt(0) assumes the edit field is the first child of the custom frame.
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(address);
        click(dialog);
    }

    @Test
    public void emailDialogStoresValidAddressAndClearsInvalidOne() {
        SettingsActivity activity = open(false);
        enterEmail(activity, "owner@example.com");
        assertEquals("owner@example.com", prefs().getString("prefs_emailAddress", null));
        assertEquals("owner@example.com", activity.emailAddressView.getText().toString());

        // A domain without a dot is rejected: the stored value becomes the string "false", the
        // displayed address is cleared, and a toast shows invalid_email.
        enterEmail(activity, "owner@nowhere");
        assertEquals("false", prefs().getString("prefs_emailAddress", null));
        assertEquals("", activity.emailAddressView.getText().toString());
        assertEquals(activity.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());

        // Capital letters, digits and a hyphen in the domain are accepted, and the address is
        // stored exactly as typed.
        enterEmail(activity, "Owner@mail-2.Example.com");
        assertEquals("Owner@mail-2.Example.com", prefs().getString("prefs_emailAddress", null));
    }

    @Test
    public void premiumOptionsUnpaidResetAndOfferPurchaseWhichCheckoutRefuses() {
        // When unpaid, each premium control flips back off after the tap and opens a purchase
        // dialog with its own message.
        SettingsActivity activity = open(false);
        activity.sendEmailSwitch.performClick();
        assertFalse(activity.sendEmailSwitch.isChecked());
        assertEquals(activity.getString(R.string.dialog_msg_purchase_pattern_lock), message(dialog()));

        activity.usageCheckBox.performClick();
        assertFalse(activity.usageCheckBox.isChecked());
        assertEquals(activity.getString(R.string.dialog_msg_purchase_usage_stats), message(dialog()));

        activity.findViewById(R.id.tv_attempts).performClick();
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.dialog_msg_purchase_attempts), message(dialog));
        // An unpaid tap must not change the attempts setting; the default of 3 also passes if the
        // value was never written.
        assertEquals(3, prefs().getInt("prefs_maxFailedAttempts", 3));

        // Confirming the purchase does not complete it here: the flag stays false and max records
        // is 5.
        click(dialog);
        assertFalse(prefs().getBoolean("prefs_isPurchased", true));
        assertEquals(5, prefs().getInt("prefs_maxRecords", 0));
    }

    @Test
    public void attemptsChoiceIsStoredAndShown() {
        SettingsActivity activity = open(true);
        activity.findViewById(R.id.tv_attempts).performClick();
        AlertDialog dialog = dialog();
        // Clicks list position 1, which the assertions below expect to store two attempts.
        dialog.getListView().performItemClick(null, 1, 1);
        click(dialog);
        assertEquals(2, prefs().getInt("prefs_maxFailedAttempts", 0));
        assertEquals(activity.getString(R.string.failed_attempts) + " 2.", activity.attemptsView.getText().toString());
        // The switch text is built as description1, a space, the count, a space, then
        // description2.
        assertEquals(activity.getString(R.string.switch_emailDescription1) + " 2 "
                + activity.getString(R.string.switch_emailDescription2), activity.sendEmailSwitch.getText().toString());
    }

    @Test
    public void failedLoginDetectionGoesThroughAdminSplash() {
        // Selecting failed-login detection first shows the admin splash in place of the main
        // scroll, because device-admin rights are needed.
        SettingsActivity activity = open(false);
        activity.failedAttemptsRadio.performClick();
        assertEquals(View.VISIBLE, activity.adminSplashLayout.getVisibility());
        assertEquals(View.GONE, activity.mainScroll.getVisibility());

        activity.findViewById(R.id.btn_activate).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        // The requested component is marked active before the result is delivered, so the admin is
        // already active when the activity handles RESULT_OK.
        shadowOf(activity.devicePolicyManager).setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);

        assertTrue(activity.failedAttemptsRadio.isChecked());
        assertFalse(activity.persistentRadio.isChecked());
        // The chosen method is stored as 99 only after the admin result comes back, and the splash
        // then gives way to the main scroll.
        assertEquals(99, prefs().getInt("prefs_detection_method", 0));
        assertEquals(View.GONE, activity.adminSplashLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mainScroll.getVisibility());
    }
}
