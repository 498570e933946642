package com.valvitro.snoopdetector;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.location.Address;
import android.location.Geocoder;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.util.Size;

import app.camera.AppHelpers;
import app.camera.CameraHost;
import app.camera.FaceRecognizer;
import app.camera.FrameProcessor;
import app.camera.LocationTracker;
import app.intruder.db.Intruder;
import app.intruder.db.IntruderDao;
import app.usage.AppUsage;
import app.usage.AppUsageListToken;

import com.google.gson.Gson;
import com.valvitro.snoopdetector.LockScreen.PatternViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * The detection service. It runs in the foreground while detection is powered on; the extra
 * do_power_off stops it. It records an intruder on each unlock (detection method 98) or when the
 * failed password attempts reach the set count (99), and completes the record on the next screen
 * off. With e-mail alerts on, each record not yet e-mailed is sent to the owner's address.
 */
public class ServiceForeground extends Service {

    public static final String CHANNEL_ID = "detection";
    public static final int NOTIFICATION_ID = 1;
    public static final String EXTRA_PASSWORD_FAILED = "password_failed";
    public static final String TAG = "ServiceForeground";
    public static final long CAMERA_TIMEOUT_MS = 10000;
    // The developer's mail account that sends the e-mail alerts (placeholders)
    public static String SMTP_HOST = "smtp.developer.example";
    public static int SMTP_PORT = 587;
    public static String SMTP_SENDER = "alerts@developer.example";
    public static String SMTP_PASSWORD = "SMTP_PASSWORD_PLACEHOLDER";

    public SharedPreferences prefs;
    public IntruderDao intruderDao;
    public Geocoder geocoder;
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    public int failedAttempts;
    // The time stamp of the last record, which the next screen off completes; null when none.
    public Long recordTimeStamp;

    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) onUnlock();
            else onScreenOff();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("com.snoopdetector", Context.MODE_PRIVATE);
        intruderDao = AppHelpers.createDatabase(this).intruderDao();
        geocoder = new Geocoder(this);
        AppHelpers.ensureStorageDirs(this);
        cameraThread = new HandlerThread("DetectionCamera");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        cameraThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("do_power_off", false)) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_detection_on))
                .setSmallIcon(R.drawable.green_power)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        if (intent != null && intent.getBooleanExtra(EXTRA_PASSWORD_FAILED, false)) {
            failedAttempts++;
            if (prefs.getInt(getString(R.string.prefs_detection_method), 98) == 99
                    && failedAttempts == prefs.getInt(getString(R.string.prefs_maxFailedAttempts), 3)) {
                recordIntruder();
            }
        }
        return START_STICKY;
    }

    /**
     * An unlock is recorded with detection method 98; it ends a run of failed attempts. With the
     * pattern lock on, the pattern screen opens in draw mode.
     */
    public void onUnlock() {
        if (prefs.getInt(getString(R.string.prefs_detection_method), 98) == 98) recordIntruder();
        failedAttempts = 0;
        if (prefs.getBoolean(getString(R.string.prefs_lock_pattern_on), false)) {
            Intent intent = new Intent(this, PatternViewActivity.class);
            intent.putExtra(getString(R.string.bundle_pattern_learning), false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Starts a record now: time, attempts and place; the camera thread adds the photo and saves it.
     */
    public void recordIntruder() {
        Intruder intruder = new Intruder();
        intruder.timeStamp = System.currentTimeMillis();
        intruder.formattedDate = DateFormat.getDateTimeInstance().format(new Date(intruder.timeStamp));
        intruder.attempts = failedAttempts;
        LocationTracker tracker = new LocationTracker(this);
        tracker.locationManager.removeUpdates(tracker);
        intruder.latitude = tracker.latitude;
        intruder.longitude = tracker.longitude;
        recordTimeStamp = intruder.timeStamp;
        cameraHandler.post(new Capture(intruder));
    }

    /**
     * Runs on the camera thread: saves the photo, looks for a face in it and the address of the
     * place, inserts the record, drops the oldest ones over prefs_maxRecords with their photos and
     * sends the e-mail alerts.
     */
    public void saveIntruder(Intruder intruder, byte[] jpeg, String camErrorMsg) {
        File photosDir = AppHelpers.getPhotosDir(this);
        if (jpeg != null) {
            try (FileOutputStream out = new FileOutputStream(new File(photosDir, intruder.timeStamp + ".jpg"))) {
                out.write(jpeg);
            } catch (IOException e) {
                Log.e(TAG, "Cannot save the photo", e);
            }
            // the face detector reads a 128x128 picture
            Bitmap photo = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length),
                    FrameProcessor.cropSize, FrameProcessor.cropSize, true);
            intruder.faceFound = !FaceRecognizer.create(getAssets(), this)
                    .recognizeFaces(photo, new Matrix()).isEmpty();
        }
        intruder.camError = camErrorMsg != null;
        intruder.camErrorMsg = camErrorMsg;
        try {
            List<Address> addresses = geocoder.getFromLocation(intruder.latitude, intruder.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) intruder.address = addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            Log.e(TAG, "No address", e);
        }
        intruderDao.insertAll(intruder);
        List<Intruder> intruders = intruderDao.getAll();
        int maxRecords = prefs.getInt(getString(R.string.prefs_maxRecords), 5);
        for (int i = maxRecords; i < intruders.size(); i++) {
            new File(photosDir, intruders.get(i).timeStamp + ".jpg").delete();
            intruderDao.delete(intruders.get(i));
        }
        sendEmails(photosDir);
    }

    /**
     * With e-mail alerts on ("true") and an address set, e-mails each unsent record with its
     * photo. A sent record is marked sent; a failed one is marked failed and tried again with the
     * next record.
     */
    public void sendEmails(File photosDir) {
        String address = prefs.getString(getString(R.string.prefs_emailAddress), "false");
        if (!prefs.getString(getString(R.string.prefs_settingsSendEmail), "false").equals("true")
                || address.equals("false")) return;
        Properties properties = new Properties();
        properties.put("mail.smtp.host", SMTP_HOST);
        properties.put("mail.smtp.port", String.valueOf(SMTP_PORT));
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.starttls.enable", "true");
        Session session = Session.getInstance(properties);
        for (Intruder intruder : intruderDao.getUnsentIntruders()) {
            boolean sent = false;
            try {
                MimeMessage message = new MimeMessage(session);
                message.setFrom(new InternetAddress(SMTP_SENDER));
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(address));
                message.setSubject(getString(R.string.email_subject, getString(R.string.app_name), intruder.formattedDate));
                MimeMultipart content = new MimeMultipart();
                MimeBodyPart text = new MimeBodyPart();
                text.setText(getString(R.string.email_body, intruder.formattedDate,
                        intruder.address != null ? intruder.address : intruder.latitude + ", " + intruder.longitude,
                        intruder.attempts, getString(intruder.faceFound ? R.string.email_yes : R.string.email_no)));
                content.addBodyPart(text);
                File photo = new File(photosDir, intruder.timeStamp + ".jpg");
                if (photo.exists()) {
                    MimeBodyPart attachment = new MimeBodyPart();
                    attachment.attachFile(photo, "image/jpeg", null);
                    content.addBodyPart(attachment);
                }
                message.setContent(content);
                Transport.send(message, SMTP_SENDER, SMTP_PASSWORD);
                sent = true;
            } catch (MessagingException | IOException e) {
                Log.e(TAG, "E-mail alert not sent", e);
            }
            // read again: the screen off may have completed the record while the mail went out
            Intruder stored = intruderDao.getByUid(intruder.uid);
            if (stored == null) continue;
            if (sent) stored.emailSent = true;
            else stored.emailFailed = true;
            intruderDao.updateAll(stored);
        }
    }

    /**
     * Stores the end time of the last record and, with usage tracking on, the apps used since it
     * started.
     */
    public void onScreenOff() {
        Intruder intruder = intruderDao.getByTimeStamp(recordTimeStamp);
        recordTimeStamp = null;
        if (intruder == null) return;
        long endTimeStamp = System.currentTimeMillis();
        intruderDao.updateEndTimeStamp(endTimeStamp, intruder.uid);
        if (!prefs.getBoolean(getString(R.string.prefs_usage_stats_on), false)
                || !AppHelpers.hasUsageStatsPermission(this)) return;
        UsageStatsManager usageStatsManager = getSystemService(UsageStatsManager.class);
        List<AppUsage> usages = new ArrayList<>();
        for (UsageStats stats : usageStatsManager.queryAndAggregateUsageStats(intruder.timeStamp, endTimeStamp).values()) {
            if (stats.getTotalTimeInForeground() == 0) continue;
            AppUsage usage = new AppUsage();
            usage.packageName = stats.getPackageName();
            try {
                PackageManager packageManager = getPackageManager();
                usage.appName = packageManager.getApplicationLabel(
                        packageManager.getApplicationInfo(usage.packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                usage.appName = usage.packageName;
            }
            usage.duration = stats.getTotalTimeInForeground();
            usage.lastTimeUsed = DateFormat.getDateTimeInstance().format(new Date(stats.getLastTimeUsed()));
            usages.add(usage);
        }
        intruderDao.updateAppUsageInfo(new Gson().toJson(usages, new AppUsageListToken().getType()), intruder.uid);
        intruderDao.updateAppUsageCount(usages.size(), intruder.uid);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One JPEG from the front camera for one record, on the camera thread. The record is saved
     * once: with the photo, or with the camera's error when there is no front camera, the camera
     * fails, or no photo comes within CAMERA_TIMEOUT_MS.
     */
    public class Capture extends CameraDevice.StateCallback
            implements Runnable, ImageReader.OnImageAvailableListener {
        public final Intruder intruder;
        public final Runnable timeout = () -> save(null, "Camera timeout");
        public ImageReader reader;
        public CameraDevice camera;
        public boolean saved;

        public Capture(Intruder intruder) {
            this.intruder = intruder;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            CameraManager manager = getSystemService(CameraManager.class);
            try {
                String cameraId = CameraHost.frontCameraId(manager);
                if (cameraId == null) {
                    save(null, "No front camera");
                    return;
                }
                Size size = CameraHost.chooseSize(manager, cameraId, ImageFormat.JPEG);
                reader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 1);
                reader.setOnImageAvailableListener(this, cameraHandler);
                cameraHandler.postDelayed(timeout, CAMERA_TIMEOUT_MS);
                manager.openCamera(cameraId, this, cameraHandler);
            } catch (CameraAccessException | SecurityException e) {
                save(null, e.toString());
            }
        }

        @Override
        public void onOpened(CameraDevice device) {
            camera = device;
            if (saved) {
                device.close();
                return;
            }
            try {
                device.createCaptureSession(Collections.singletonList(reader.getSurface()),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession session) {
                                try {
                                    CaptureRequest.Builder request =
                                            device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                                    request.addTarget(reader.getSurface());
                                    session.capture(request.build(), null, cameraHandler);
                                } catch (CameraAccessException | IllegalStateException e) {
                                    save(null, e.toString());
                                }
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession session) {
                                save(null, "Camera session failed");
                            }
                        }, cameraHandler);
            } catch (CameraAccessException e) {
                save(null, e.toString());
            }
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            camera = device;
            save(null, "Camera disconnected");
        }

        @Override
        public void onError(CameraDevice device, int error) {
            camera = device;
            save(null, "Camera error " + error);
        }

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Image image = imageReader.acquireNextImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
            image.close();
            save(jpeg, null);
        }

        public void save(byte[] jpeg, String camErrorMsg) {
            if (saved) return;
            saved = true;
            cameraHandler.removeCallbacks(timeout);
            if (camera != null) camera.close();
            if (reader != null) reader.close();
            saveIntruder(intruder, jpeg, camErrorMsg);
        }
    }
}
