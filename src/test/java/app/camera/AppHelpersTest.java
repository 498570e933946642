/*
 * Robolectric checks of AppHelpers against the shared Application. They cover the storage folders
 * under filesDir and starting the detection service. They also check that the service is detected
 * through the ActivityManager shadow. The rest cover duration text, permission checks driven by
 * shadow grants and an AppOps mode, and bitmap rotation by orientation code.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Process;

import com.valvitro.snoopdetector.MainActivity;
import com.valvitro.snoopdetector.ServiceForeground;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a RunningServiceInfo whose component names the given class, so that setServices can
     * fake the list of running services.
     */
    public static ActivityManager.RunningServiceInfo running(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
        return info;
    }

    @Test
    public void storageDirsAndDetectionService() {
        AppHelpers.ensureStorageDirs(app);
        assertEquals(new File(app.getFilesDir(), "photos"), AppHelpers.getPhotosDir(app));
        assertEquals(new File(app.getFilesDir(), "profiles"), AppHelpers.getProfilesDir(app));
        assertTrue(AppHelpers.getPhotosDir(app).isDirectory());
        assertTrue(AppHelpers.getProfilesDir(app).isDirectory());

        // Robolectric records the started intent instead of running the service, and
        // getNextStartedService returns it.
        AppHelpers.startDetectionService(app);
        assertEquals(ServiceForeground.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // The faked list is empty at this point. The MainActivity entry added next shows that a
        // non-matching component is skipped.
        assertFalse(AppHelpers.isServiceRunning(ServiceForeground.class, app));
        shadowOf(am).setServices(List.of(running(MainActivity.class), running(ServiceForeground.class)));
        assertTrue(AppHelpers.isServiceRunning(ServiceForeground.class, app));
    }

    @Test
    public void durationInSecondsMinutesAndHours() {
        // 59,999 ms shows as 59 secs, so seconds are truncated. 600,000 ms already uses the hour
        // form, and 3,725,000 ms = 3,600 + 120 + 5 seconds gives 1 hr 2 mins 5 secs.
        assertEquals("59 secs", AppHelpers.formatDuration(59_999));
        assertEquals("01 mins  0 secs", AppHelpers.formatDuration(60_000));
        assertEquals("00 hr 10 mins  0 secs", AppHelpers.formatDuration(600_000));
        assertEquals("01 hr  2 mins  5 secs", AppHelpers.formatDuration(3_725_000));
    }

    @Test
    public void permissionChecks() {
        // With nothing granted, all three permissions come back in this order.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, AppHelpers.getUngrantedPermissions(app));
        assertFalse(AppHelpers.hasSensitivePermissions(app));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coarse location alone is enough for this check to pass.
        assertTrue(AppHelpers.hasSensitivePermissions(app));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // When everything is granted the result is null, not an empty array.
        assertNull(AppHelpers.getUngrantedPermissions(app));

        // The check passes under the shadow's initial mode. MODE_DEFAULT counts as not granted.
        assertTrue(AppHelpers.hasUsageStatsPermission(app));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertFalse(AppHelpers.hasUsageStatsPermission(app));
    }

    /** A w x h bitmap with one red pixel at its top left corner. */
    static Bitmap marked(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, Color.RED);
        return b;
    }

    /**
     * Checks the new size and where the red corner pixel ended up, which shows the direction of
     * the rotation.
     */
    static void assertRedAt(Bitmap b, int w, int h, int x, int y) {
        assertEquals(w, b.getWidth());
        assertEquals(h, b.getHeight());
        assertEquals(Color.RED, b.getPixel(x, y));
    }

    /**
     * NATIVE graphics mode gives bitmaps real pixels, so getPixel shows the rotation.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void orientationQuarterTurnsAndUpright() {
        // 1 and 3 turn a portrait picture to landscape and leave it so
        assertRedAt(AppHelpers.correctOrientation(marked(20, 40), 1), 40, 20, 39, 0);
        assertRedAt(AppHelpers.correctOrientation(marked(20, 40), 3), 40, 20, 0, 19);
        assertRedAt(AppHelpers.correctOrientation(marked(20, 40), 2), 20, 40, 19, 39);
        // 0 turns a landscape picture upright, a quarter turn counterclockwise
        assertRedAt(AppHelpers.correctOrientation(marked(40, 20), 0), 20, 40, 0, 39);
        Bitmap other = marked(40, 20);
        // Any other code returns the same bitmap instance without rotating it.
        assertSame(other, AppHelpers.correctOrientation(other, 4));
    }
}
