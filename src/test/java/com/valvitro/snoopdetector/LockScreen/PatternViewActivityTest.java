/*
 * Exercises the pattern lock from settings. Ticking the pattern-lock box starts
 * PatternViewActivity for a result in learning mode, where one swipe stores the pattern. A
 * draw-mode instance must then reject a different pattern and finish on the stored one. The test
 * and the activity share one preferences file, so the test can seed and check values directly.
 */
package com.valvitro.snoopdetector.LockScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valvitro.snoopdetector.R;
import com.valvitro.snoopdetector.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternViewActivityTest {

    /**
     * This is the same preferences file the activities write, as the asserts on its keys show.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.snoopdetector", Context.MODE_PRIVATE);
    }

    /** Swipes through the centres of the given nodes of the 3x3 grid. */
    static void swipe(View grid, int... nodes) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            // The first node becomes a press, the last a release, and those between become moves.
            // With a single node only a press is sent, because i == 0 is tested first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == nodes.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Node n sits in column n % 3 and row n / 3, numbered row by row from 0 at the top
            // left. For a 300-pixel-wide grid, node 5 gives x = (2 + 0.5) * 300 / 3 = 250 and y =
            // (1 + 0.5) * height / 3.
            float x = (nodes[i] % 3 + 0.5f) * grid.getWidth() / 3;
            float y = (nodes[i] / 3 + 0.5f) * grid.getHeight() / 3;
            // Coordinates are relative to the grid, since events go straight to its
            // dispatchTouchEvent. Event times step by 1 ms from one shared down time.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
        }
    }

    @Test
    public void learnedPatternIsStoredThenUnlocksDrawMode() {
        // Seeded before SettingsActivity is built, so the test runs as a purchased user.
        prefs().edit().putBoolean("prefs_isPurchased", true).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.patternLockCheckBox.performClick();
        Intent learn = shadowOf(settings).getNextStartedActivityForResult().intent;

        PatternViewActivity learning = Robolectric.buildActivity(PatternViewActivity.class, learn).setup().get();
        swipe(learning.patternLockView, 0, 1, 2, 5);
        // The pattern is stored as the node indexes joined by commas, in swipe order.
        assertEquals("0,1,2,5", prefs().getString("prefs_lock_pattern", null));
        assertTrue(prefs().getBoolean("prefs_lock_pattern_on", false));
        assertTrue(learning.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(learning).getResultCode());
        // The box is unticked by hand, so the next assert shows that receiving RESULT_OK for the
        // learning request is what ticks it.
        settings.patternLockCheckBox.setChecked(false);
        shadowOf(settings).receiveResult(learn, Activity.RESULT_OK, null);
        assertTrue(settings.patternLockCheckBox.isChecked());

        // The learning extra's key comes from a string resource, and false selects draw mode.
        Intent draw = new Intent(settings, PatternViewActivity.class)
                .putExtra(settings.getString(R.string.bundle_pattern_learning), false);
        PatternViewActivity drawing = Robolectric.buildActivity(PatternViewActivity.class, draw).setup().get();
        swipe(drawing.patternLockView, 0, 3, 6);
        // A wrong pattern counts one failure, shows the wrong-pattern message and keeps the screen
        // open.
        assertEquals(1, drawing.failCount);
        assertEquals(drawing.getString(R.string.pattern_wrong), drawing.messageView.getText().toString());
        assertFalse(drawing.isFinishing());
        swipe(drawing.patternLockView, 0, 1, 2, 5);
        assertTrue(drawing.isFinishing());
    }
}
