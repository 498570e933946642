/*
 * Checks the profiles screen with two stored profile pictures: which file each slot is tagged
 * with, the per-slot toolbar, launching the train and test screens, deleting the second profile,
 * and the purchase dialog offered by an empty slot when unpaid. The pictures are written before
 * the activity is built so it finds them when it is created.
 */
package com.valvitro.snoopdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.camera.AppHelpers;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

// the profile pictures are decoded from their files, which needs the native graphics
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsersActivityTest {

    @Test
    public void profilesToolbarOperationsDeleteAndPurchaseDialog() throws Exception {
        File dir = AppHelpers.getProfilesDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        for (String name : new String[] {"profile.jpg", "1712345678901.jpg"})
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Writes a tiny 8x8 JPEG, which is enough for the screen to decode and show a
                // profile.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        // The slot tags are compared with this listing order, so files[0] is expected in the first
        // slot.
        File[] files = dir.listFiles();
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(users);
        View first = users.findViewById(R.id.profile_image_1), second = users.findViewById(R.id.profile_image_2);
        assertEquals(files[0].getName(), first.getTag());
        assertEquals(files[1].getName(), second.getTag());
        // With two profiles, the second row and the test-recognition row are shown, the add row is
        // gone, and the ad view is visible.
        assertTrue(users.findViewById(R.id.rl_2).isShown());
        assertTrue(users.findViewById(R.id.rl_test_recog).isShown());
        assertEquals(View.GONE, users.findViewById(R.id.rl_tap_add).getVisibility());
        assertTrue(users.findViewById(R.id.adView).isShown());

        // the first profile's toolbar has no delete; a second tap or back closes it
        first.performClick();
        assertTrue(users.mUserToolbar.isShown());
        assertEquals(View.GONE, users.findViewById(R.id.iv_toolbar_delete).getVisibility());
        first.performClick();
        assertFalse(users.mUserToolbar.isShown());
        first.performClick();
        // Back closes an open toolbar instead of finishing the activity.
        users.onBackPressed();
        assertFalse(users.mUserToolbar.isShown());
        assertFalse(users.isFinishing());

        first.performClick();
        // Training starts TrainActivity for result with request code 23, operation "train" and the
        // slot's file name as the profile, and it hides the toolbar.
        users.findViewById(R.id.iv_toolbar_train).performClick();
        ShadowActivity.IntentForResult train = shadow.getNextStartedActivityForResult();
        assertEquals(23, train.requestCode);
        assertEquals(TrainActivity.class.getName(), train.intent.getComponent().getClassName());
        assertEquals("train", train.intent.getStringExtra("operation"));
        assertEquals(files[0].getName(), train.intent.getStringExtra("profile"));
        assertFalse(users.mUserToolbar.isShown());
        first.performClick();
        users.findViewById(R.id.tv_toolbar_test).performClick();
        assertEquals(RecognizeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        second.performClick();
        assertTrue(users.findViewById(R.id.iv_toolbar_delete).isShown());
        users.findViewById(R.id.iv_toolbar_delete).performClick();
        // Deletion runs off the main thread. The test polls mBusy for up to 50 rounds of 50 ms
        // (2.5 s), draining the main looper each round so the posted completion can run.
        for (int i = 0; i < 50 && users.mBusy; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(files[1].exists());
        assertTrue(files[0].exists());
        // The emptied slot's tag becomes the integer -1, and the progress layout is hidden again.
        assertEquals(-1, second.getTag());
        assertEquals(View.GONE, users.mProgressLayout.getVisibility());

        // an empty slot, unpaid, offers the purchase
        second.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // without Play billing the full_version purchase flow fails at once: unpaid, 5 records
        assertFalse(users.mPurchasePending);
        assertEquals(5, MainActivityTest.prefs().getInt("prefs_maxRecords", 0));
        assertFalse(MainActivityTest.prefs().getBoolean("prefs_isPurchased", true));
        // With no toolbar open, back finishes the activity.
        users.onBackPressed();
        assertTrue(users.isFinishing());
    }
}
