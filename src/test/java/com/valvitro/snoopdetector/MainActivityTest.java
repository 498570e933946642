package com.valvitro.snoopdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.snoopdetector", Context.MODE_PRIVATE);
    }

    @Test
    public void mainScreenShowsVersionPowerAndPurchaseFooter() throws Exception {
        prefs().edit().putBoolean("prefs_setup_completeV3", true).putBoolean("prefs_poweredOn", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 50 && activity.footer.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        ImageView power = activity.findViewById(R.id.iv_power);
        assertEquals(R.drawable.green_power, shadowOf(power.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.footer.getVisibility());
        assertTrue(activity.findViewById(R.id.rl_purchase).isShown());
        assertEquals(5, prefs().getInt("prefs_maxRecords", 0));
    }
}
