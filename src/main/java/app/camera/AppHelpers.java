package app.camera;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.core.content.ContextCompat;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.valvitro.snoopdetector.R;
import com.valvitro.snoopdetector.RoomDB.IntruderRoomDatabase;
import com.valvitro.snoopdetector.ServiceForeground;

import app.log.AppDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class AppHelpers {

  public static String logTag = "q0";

  /**
   * Builds the Room database that stores the intruder records.
   *
   * @param context Some context, like an activity or application
   * @return a newly created database.
   */
  public static IntruderRoomDatabase createDatabase(Context context) {
    Context applicationContext = context.getApplicationContext();
    RoomDatabase.MigrationContainer migrations = new RoomDatabase.MigrationContainer();
    if (applicationContext == null) {
      throw new IllegalArgumentException("Cannot provide null context for the database.");
    }
    Executor executor = ArchTaskExecutor.getIOThreadExecutor();
    FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
    ActivityManager activityManager =
        (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
    // Write-ahead logging is the journal mode, except on low-RAM devices, which use truncate
    RoomDatabase.JournalMode journalMode = activityManager != null && !activityManager.isLowRamDevice()
        ? RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING : RoomDatabase.JournalMode.TRUNCATE;
    DatabaseConfiguration configuration = new DatabaseConfiguration(applicationContext, "intruder_db",
        factory, migrations, null, true,
        journalMode, executor, executor, false, false,
        true,
        null,
        null,
        null,
        null,
        null);
    // Room's generated class is found by name: take the path below the package, turn nested-class
    // dots into underscores and append "_Impl". For example, nested class Outer.Db in package p.q
    // resolves to p.q.Outer_Db_Impl.
    String canonicalName = IntruderRoomDatabase.class.getCanonicalName();
    String packageName = IntruderRoomDatabase.class.getPackage().getName();
    String rawClassName = canonicalName;
    String implName;
    // In the default package there is no leading package and dot to strip. Otherwise the substring
    // skips the package name plus its trailing dot.
    if (!packageName.isEmpty()) {
      rawClassName = rawClassName.substring(packageName.length() + 1);
    }
    implName = rawClassName.replace('.', '_') + "_Impl";
    Class<?> implClass = null;
    Object implementation;
    try {
      if (packageName.isEmpty()) {
        implClass = Class.forName(implName, true,
            IntruderRoomDatabase.class.getClassLoader());
      } else {
        implClass = Class.forName(
            packageName + "." + implName, true,
            IntruderRoomDatabase.class.getClassLoader());
      }
      // This needs an accessible no-arg constructor. Each reflective failure is rethrown unchecked
      // with the class name.
      implementation = implClass.newInstance();
    } catch (ClassNotFoundException e) {
      throw new RuntimeException("cannot find implementation for "
          + IntruderRoomDatabase.class.getCanonicalName() + ". "
          + implName + " does not exist");
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Cannot access the constructor"
          + IntruderRoomDatabase.class.getCanonicalName());
    } catch (InstantiationException e) {
      throw new RuntimeException("Failed to create an instance of "
          + IntruderRoomDatabase.class.getCanonicalName());
    }

    RoomDatabase database = (RoomDatabase) implementation;
    // init builds the open helper from the configuration, enables WAL on it only when
    // WRITE_AHEAD_LOGGING was chosen, and stores the same flag on the database. It also binds each
    // type converter class a key requires to the last provided instance assignable to it (a
    // requirement with no match aborts creation) and rejects provided converters nobody claimed.
    database.init(configuration);
    return (IntruderRoomDatabase) database;
  }

  /**
   * Only MODE_ALLOWED counts. MODE_DEFAULT and any other mode are treated as not permitted.
   */
  public static boolean hasUsageStatsPermission(Context context) {
    AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
        android.os.Process.myUid(), context.getPackageName());
    return mode == AppOpsManager.MODE_ALLOWED;
  }

  /**
   * Returns null both below API 23 and when every listed permission is already granted. Callers
   * must read null as "nothing to request", not as an error.
   */
  public static String[] getUngrantedPermissions(Context context) {
    final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
    if (currentApiVersion < android.os.Build.VERSION_CODES.M) return null;
    List<String> permissionStrings = new ArrayList<>();
    for (String permission : context.getResources().getStringArray(R.array.strings_permissions)) {
      if (ContextCompat.checkSelfPermission(context, permission)
          != PackageManager.PERMISSION_GRANTED)
        permissionStrings.add(permission);
    }
    return (!permissionStrings.isEmpty()) ? permissionStrings.toArray(
        new String[permissionStrings.size()]) : null;
  }

  /**
   * True as soon as any one of these is granted, not only when all are.
   */
  public static boolean hasSensitivePermissions(Context context) {
    return (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
        == PackageManager.PERMISSION_GRANTED);
  }


  /**
   * "photos" and "profiles" are created as siblings under the files directory. "profiles" is built
   * from the parent of "photos". Existing directories are left alone, and mkdirs results are not
   * checked.
   */
  public static void ensureStorageDirs(Context context) {
    context.getAssets();
    File path = new File(context.getFilesDir().getAbsolutePath());
    if (!path.exists()) {
      path.mkdirs();
    }
    path = new File(path, "photos");
    if (!path.exists()) {
      path.mkdirs();
    }
    path = new File(path.getParent(), "profiles");
    if (!path.exists()) {
      path.mkdirs();
    }
  }

  /**
   * Given a time duration (a long number of milliseconds) return a human-readable string
   * representing this duration in seconds, in minutes and seconds, or in hours, minutes and
   * seconds.
   *
   * @param duration the duration expressed as a long number of milliseconds
   * @return a human-readable string representing the time duration
   */
  public static final String formatDuration(long duration) {
    String readableDuration;
    // Precision is whole seconds, and leftover milliseconds are truncated. For example, 3,725,000
    // ms gives totalTime 3725, which formats as "01 hr  2 mins  5 secs". At 10 minutes and above
    // the hour field always appears, so 600,000 ms gives "00 hr 10 mins  0 secs".
    long totalTime = duration / 1000;
    if (duration < 60000) {
      // Less than 1 minute
      readableDuration = String.format("%02d secs", (totalTime % 60));
    } else if (duration < 600000) {
      // Less than 10 minutes
      readableDuration = String.format("%02d mins %2d secs", (totalTime % 3600) / 60,
          (totalTime % 60));
    } else {
      // 10 minutes or more
      readableDuration = String.format("%02d hr %2d mins %2d secs", totalTime / 3600,
          (totalTime % 3600) / 60, (totalTime % 60));
    }
    return readableDuration;
  }

  /**
   * A null context is only logged, and the path is still built from it.
   */
  public static File getPhotosDir(Context context) {
    if (context == null) {
      Log.e(logTag, "logs photo patch context is NULL");
    }
    return new File(AppDirs.getAppDir(context), "photos");
  }

  public static File getProfilesDir(Context context) {
    return new File(AppDirs.getAppDir(context), "profiles");
  }

  /**
   * Check if a service of the given class is running.
   *
   * @return True if the service is running.
   */
  public static boolean isServiceRunning(Class<?> klass, Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Services are matched by fully qualified class name.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (klass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * orientation is a quarter-turn index. 1 and 3 rotate 90 and 270 degrees clockwise, and the
   * result is returned as is. 0 and 2 go on to the upright check. Any other value returns src
   * unchanged.
   */
  public static Bitmap correctOrientation(Bitmap src, int orientation) {
    Matrix matrix = new Matrix();
    boolean needsNormalize = true;
    switch (orientation) {
      case 0:
        //Not needed
        break;
      case 1:
        matrix.postRotate(90);
        src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        needsNormalize = false;
        break;
      case 2:
        matrix.postRotate(180);
        src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        break;
      case 3:
        matrix.postRotate(270);
        src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        needsNormalize = false;
        break;
      default:
        needsNormalize = false;
        break;
    }
    // Turn a landscape bitmap upright
    if ((needsNormalize) && (src.getWidth() > src.getHeight())) {
      Matrix rotate = new Matrix();
      rotate.postRotate(-90);
      src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), rotate, true);
    }
    return src;
  }

  public static void startDetectionService(Context context) {
    Intent serviceIntent = new Intent(context, ServiceForeground.class);
    // From API 26 the service must be started as a foreground service. It then has to call
    // startForeground promptly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      context.startForegroundService(serviceIntent);
    } else {
      context.startService(serviceIntent);
    }
  }
}
