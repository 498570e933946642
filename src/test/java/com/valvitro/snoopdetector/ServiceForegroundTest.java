/*
 * Tests ServiceForeground, which reacts to broadcasts and failed passwords. setUp writes a
 * one-line label file, grants location and camera, starts the service and opens the same database
 * it writes. send broadcasts an action and drains both the main looper and the service's camera
 * thread. pushFace feeds a JPEG to the newest fake image reader and drains the camera thread,
 * after which the record is saved. The tests cover a full intruder record, emailing through a
 * local GreenMail server with failure flags, the failed-attempts threshold, the record limit,
 * camera errors and power off.
 */
package com.valvitro.snoopdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.camera.AppHelpers;
import app.camera.FaceRecognizer;
import app.intruder.db.Intruder;
import app.intruder.db.IntruderDao;
import app.usage.AppUsage;
import app.usage.AppUsageListToken;

import com.google.gson.Gson;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.valvitro.snoopdetector.LockScreen.PatternViewActivity;
import com.valvitro.snoopdetector.testing.FakeFrameImageReader;
import com.valvitro.snoopdetector.testing.FrontCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import jakarta.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FakeFrameImageReader.class, FakeFrameImageReader.SurfaceImageWithPlanes.class})
public class ServiceForegroundTest {

    // These fields are rebuilt for every test. controller keeps hold of the service so tests can
    // send it further start commands and destroy it.
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<ServiceForeground> controller;
    ServiceForeground service;
    IntruderDao dao;

    @Before
    public void setUp() throws Exception {
        FakeFrameImageReader.resetReaders();
        FaceRecognizer.instance = null;
        // The label file is written before the service is created, so it already exists when the
        // service starts.
        try (FileWriter labels = new FileWriter(new File(app.getFilesDir(), "label"))) {
            labels.write("profile1\n");
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Start id 1; the later start commands in these tests use ids from 2 up.
        controller = Robolectric.buildService(ServiceForeground.class).create().startCommand(0, 1);
        service = controller.get();
        dao = AppHelpers.createDatabase(app).intruderDao();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("com.snoopdetector", 0);
    }

    void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        // The camera works on its own looper, so draining only the main looper would leave the
        // capture unfinished.
        shadowOf(service.cameraThread.getLooper()).idle();
    }

    /** The front camera's photo: a light face on a dark background. */
    void pushFace() {
        Bitmap face = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(face);
        canvas.drawColor(Color.DKGRAY);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        // The oval spans x 240 to 400 and y 140 to 340 in the 640 by 480 frame.
        canvas.drawOval(240, 140, 400, 340, white);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The last reader created belongs to the capture now open, so the frame goes to the live
        // session.
        FakeFrameImageReader reader = Shadow.extract(FakeFrameImageReader.READERS.get(FakeFrameImageReader.READERS.size() - 1));
        reader.pushFrame(FakeFrameImageReader.plane(jpeg.toByteArray(), 0, 0));
        shadowOf(service.cameraThread.getLooper()).idle();
    }

    @Test
    public void unlockRecordsIntruderAndScreenOffCompletesIt() throws Exception {
        FrontCamera.add();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.29);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "5 Av. Anatole France, Paris");
        shadowOf(service.geocoder).setFromLocation(List.of(address));
        // Turns on app usage collection and the pattern lock; the lock makes an unlock also start
        // the pattern screen.
        prefs().edit().putBoolean("prefs_usage_stats_on", true).putBoolean("prefs_lock_pattern_on", true).commit();
        long now = System.currentTimeMillis();
        // A single usage entry spans an hour either side of now, with 40 seconds in the
        // foreground. It ends up in the record as one app with a duration of 40000.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.android.chrome")
                        .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now + 3_600_000).setLastTimeUsed(now)
                        .setTotalTimeInForeground(40_000).build());

        send(Intent.ACTION_USER_PRESENT);
        Intent pattern = shadowOf(app).getNextStartedActivity();
        assertEquals(PatternViewActivity.class.getName(), pattern.getComponent().getClassName());
        // The pattern screen opens in draw mode, not learning mode. It carries NEW_TASK because it
        // is started from a service context, which has no task.
        assertFalse(pattern.getBooleanExtra("bundle_pattern_learning", true));
        assertTrue((pattern.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        pushFace();
        // Screen off ends the intrusion, which sets endTimeStamp to no earlier than the start.
        send(Intent.ACTION_SCREEN_OFF);

        List<Intruder> intruders = dao.getAll();
        assertEquals(1, intruders.size());
        Intruder intruder = intruders.get(0);
        assertTrue(new File(AppHelpers.getPhotosDir(app), intruder.timeStamp + ".jpg").length() > 0);
        assertTrue(intruder.faceFound);
        assertFalse(intruder.camError);
        assertEquals(48.85, intruder.latitude, 1e-9);
        assertEquals(2.29, intruder.longitude, 1e-9);
        assertEquals("5 Av. Anatole France, Paris", intruder.address);
        assertTrue(intruder.endTimeStamp >= intruder.timeStamp);
        assertEquals(1, intruder.appUsageCount);
        // appUsageInfo holds a JSON list of AppUsage, read back with Gson and the list type token.
        List<AppUsage> usages = new Gson().fromJson(intruder.appUsageInfo, new AppUsageListToken().getType());
        assertEquals("com.android.chrome", usages.get(0).packageName);
        assertEquals(40_000, usages.get(0).duration);
    }

    @Test
    public void eachRecordIsEmailedWithItsPhotoAndAFailedSendIsTriedAgain() throws Exception {
        FrontCamera.add();
        // dynamicPort picks a free port. The service's static host and port are pointed at the
        // server, whose user is the service's own sender login.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        smtp.setUser(ServiceForeground.SMTP_SENDER, ServiceForeground.SMTP_SENDER, ServiceForeground.SMTP_PASSWORD);
        ServiceForeground.SMTP_HOST = "127.0.0.1";
        ServiceForeground.SMTP_PORT = smtp.getSmtp().getPort();
        prefs().edit().putString("prefs_settingsSendEmail", "true").putString("prefs_emailAddress", "owner@example.com").commit();

        send(Intent.ACTION_USER_PRESENT);
        pushFace();
        Intruder sent = dao.getLatest();
        // The mail is sent during the camera-thread drain in pushFace, so the record is already
        // marked as sent.
        assertTrue(sent.emailSent);
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("owner@example.com", mails[0].getAllRecipients()[0].toString());
        // The attachment is named with the record's time stamp plus .jpg.
        assertTrue(GreenMailUtil.getWholeMessage(mails[0]).contains("filename=" + sent.timeStamp + ".jpg"));

        // With the server stopped, each of the next two records fails to send and is flagged
        // emailFailed.
        smtp.stop();
        for (int i = 0; i < 2; i++) {
            send(Intent.ACTION_USER_PRESENT);
            pushFace();
            assertTrue(dao.getLatest().emailFailed);
        }
        List<Intruder> unsent = dao.getUnsentIntruders();
        assertEquals(2, unsent.size());
        assertTrue(unsent.get(0).emailFailed && unsent.get(1).emailFailed);
        // getUnsentIntruders returns only the two failed records, never the one that was sent.
        assertFalse(unsent.get(0).uid == sent.uid || unsent.get(1).uid == sent.uid);
    }

    @Test
    public void failedAttemptsRecordOnceTheSetCountIsReached() {
        // prefs_poweredOn is not set yet, so a failed password starts no service.
        new DeviceAdminReceiver().onPasswordFailed(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());   // powered off: nothing to watch
        // With prefs_maxFailedAttempts at 2, the first failure writes no record and the second
        // writes one holding 2 attempts.
        prefs().edit().putInt("prefs_detection_method", 99).putInt("prefs_maxFailedAttempts", 2)
                .putBoolean("prefs_poweredOn", true).commit();
        for (int attempt = 1; attempt <= 2; attempt++) {
            assertEquals(0, dao.getCount());
            new DeviceAdminReceiver().onPasswordFailed(app, new Intent());
            // The service intent started by the receiver goes to the running service as a new
            // start command, with ids 2 and 3 following setUp's 1.
            controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, attempt + 1);
            shadowOf(service.cameraThread.getLooper()).idle();
        }
        assertEquals(2, dao.getLatest().attempts);
        // The unlock that follows adds no second record.
        send(Intent.ACTION_USER_PRESENT);
        assertEquals(1, dao.getCount());
    }

    @Test
    public void recordLimitDropsTheOldestWithItsPhotoAndNoCameraIsRecorded() throws Exception {
        File photos = AppHelpers.getPhotosDir(app);
        // Five old records with stamps 1000 to 5000 fill the limit, each with an empty photo file.
        for (long timeStamp = 1000; timeStamp <= 5000; timeStamp += 1000) {
            Intruder old = new Intruder();
            old.timeStamp = timeStamp;
            dao.insertAll(old);
            new File(photos, timeStamp + ".jpg").createNewFile();
        }
        // No front camera was added, so this unlock records a camera error. The oldest record,
        // stamp 1000, and its photo are dropped so that five remain.
        send(Intent.ACTION_USER_PRESENT);
        List<Intruder> intruders = dao.getAll();
        assertEquals(5, intruders.size());
        // getAll returns newest first, so index 4 is the oldest record kept and index 0 is the new
        // one.
        assertEquals(2000, intruders.get(4).timeStamp);
        assertFalse(new File(photos, "1000.jpg").exists());
        assertTrue(new File(photos, "2000.jpg").exists());
        assertTrue(intruders.get(0).camError);
        assertEquals("No front camera", intruders.get(0).camErrorMsg);
    }

    @Test
    public void cameraWithoutPhotoIsRecordedAsTimeout() {
        FrontCamera.add();
        send(Intent.ACTION_USER_PRESENT);
        assertEquals(0, dao.getCount());
        // Advancing the camera looper by CAMERA_TIMEOUT_MS with no frame pushed makes the service
        // save a record with a timeout error and no photo.
        shadowOf(service.cameraThread.getLooper()).idleFor(Duration.ofMillis(ServiceForeground.CAMERA_TIMEOUT_MS));
        Intruder intruder = dao.getLatest();
        assertTrue(intruder.camError);
        assertEquals("Camera timeout", intruder.camErrorMsg);
        assertFalse(new File(AppHelpers.getPhotosDir(app), intruder.timeStamp + ".jpg").exists());
    }

    @Test
    public void powerOffStopsTheForegroundService() {
        // setUp's start command put the service in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The do_power_off extra makes the service leave the foreground and stop itself; after
        // destroy, no receiver is left for the unlock broadcast.
        controller.withIntent(new Intent(app, ServiceForeground.class).putExtra("do_power_off", true)).startCommand(0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
    }
}
