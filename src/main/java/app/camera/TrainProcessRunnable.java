/*
 * Handles one camera frame during training setup. The cropped frame goes through recognizeFaces.
 * When a face is found, the frame is read back, rotated for the display and saved as a numbered
 * JPEG whose URI joins capturedUris; the first capture is also written as profile.jpg. On the
 * third capture the saved images train the recognizer, the setup flags are committed and the
 * success screen is posted. A frame without a face, or a failed training, sets trainingComplete
 * with resultOk false. captureCount is read but not changed here.
 */
package app.camera;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import app.log.AppDirs;

import com.valvitro.snoopdetector.R;
import com.valvitro.snoopdetector.TrainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class TrainProcessRunnable implements Runnable
{
  public final TrainActivity activity;

  public TrainProcessRunnable(final TrainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if(activity.cropBitmap.getWidth() > activity.cropWidth)
    {
      Log.e(TrainActivity.logTag, "Width too big");
    }

    if(activity.cropBitmap == null)
    {
      Log.e(TrainActivity.logTag, "croppedbitmap = null");
    }

    // Only whether any face was found matters here; the individual results are not read.
    List<FaceRecognizer.Recognition> candidates = activity.recognizer.recognizeFaces(activity.cropBitmap, activity.cropToFrame);

    if(candidates.size() > 0)
    {
      try
      {
        // The saved image is rebuilt from readPixels at cropWidth × cropHeight rather than taken
        // from the bitmap used for detection.
        Bitmap copyBitmap = Bitmap.createBitmap(activity.cropWidth, activity.cropHeight, Bitmap.Config.ARGB_8888);

        int[] pixels = activity.readPixels();
        copyBitmap.setPixels(pixels, 0, activity.cropWidth, 0, 0, activity.cropWidth, activity.cropHeight);

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Bitmap outputBitmap = AppHelpers.correctOrientation(copyBitmap, rotation);

        // Files are named by captureCount, so captures 1 to 3 become 1.jpg to 3.jpg in the app
        // directory, overwriting files of the same name.
        File outputFile = new File(AppDirs.getAppDir(activity.getApplicationContext()) + File.separator + activity.captureCount + ".jpg");

        try(FileOutputStream fos = new FileOutputStream(outputFile))
        {
          outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

          // Added only when the file opened without error, so trainFaces later reads just the
          // images written.
          activity.capturedUris.add(Uri.fromFile(outputFile));

          fos.flush();
        }
        catch(IOException e)
        {
          e.printStackTrace();
          Log.e(TrainActivity.logTag, "File Error: " + e.getMessage());
        }

        // only create profile.jpg the first time we analyze a frame
        if(activity.captureCount == 1)
        {
          File profile_file = new File(AppHelpers.getProfilesDir(activity.getApplicationContext()), "profile.jpg");

          if(profile_file.exists())
          {
            profile_file.delete();
          }

          File profiles_dir = new File(AppDirs.getAppDir(activity.getApplicationContext()), "profiles");
          if(!profiles_dir.exists())
          {
            profiles_dir.mkdirs();
            Log.e(TrainActivity.logTag, "profiles folder does not exist: " + profiles_dir.getAbsolutePath());
          }

          try(FileOutputStream fos = new FileOutputStream(profile_file))
          {
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
          }
          catch(IOException e)
          {
            e.printStackTrace();
            Log.e(TrainActivity.logTag, "save profile image " + e.getMessage());
            Log.e(TrainActivity.logTag, "path: " + profile_file.getAbsolutePath());
          }
        }

        // Recycled only after both JPEG writes, since compress needs the pixels.
        outputBitmap.recycle();

        // The third capture with a face starts training, which runs on this thread while the
        // progress view replaces the camera.
        if(activity.captureCount == 3)
        {
          activity.cameraLayout.setVisibility(View.GONE);
          activity.progressLayout.setVisibility(View.VISIBLE);

          try
          {
            // train recognizer
            // The label is appended both to the file and to the in-memory list, so its index is
            // size − 1. The first profile gets 0.
            AppDirs.appendLabel("profile1", "label", activity.getApplicationContext());
            activity.recognizer.labels.add("profile1");

            int label = activity.recognizer.labels.size() - 1;

            // uptimeMillis measures elapsed time unaffected by wall-clock changes.
            long trainingStart = SystemClock.uptimeMillis();
            activity.recognizer.trainFaces(label, activity.getContentResolver(), activity.capturedUris, activity);
            long trainingTime = SystemClock.uptimeMillis() - trainingStart;

            activity.trainingTimeMs = trainingTime;
            Log.e(TrainActivity.logTag, "Processing Time: " + trainingTime);

            // Both flags are set true. commit writes synchronously, so they are stored before the
            // success screen is posted.
            activity.prefsEditor.putBoolean(activity.getResources().getString(R.string.prefs_poweredOn), true);
            activity.prefsEditor.putBoolean(activity.getResources().getString(R.string.prefs_setup_completeV3), true);
            activity.prefsEditor.commit(); // make sure done writing to prefs

            activity.runOnUiThread(new TrainSuccessRunnable(activity));
            // Returning here leaves processing true, so no further frames are handled after
            // success.
            return;
          }
          catch(Exception e)
          {
            e.printStackTrace();
            Log.e(TrainActivity.logTag, "ProcessImage " + e.getMessage());
            // a failed training ends the setup like a frame without a face
            activity.trainingComplete = true;
            activity.resultOk = false;
          }
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
        Log.e(TrainActivity.logTag, "ProcessImage 2 " + e.getMessage());
      }

      // Lets the next frame be processed. After a failed training on capture 3, no status update
      // is posted; TrainActivity shows the setup failure instead.
      activity.processing = false;

      // Captures 1 and 2 post the prompt for the next pose.
      if(activity.captureCount < 3)
      {
        activity.runOnUiThread(new TrainStatusUpdater(activity));
      }
    }
    else
    {
      // A frame with no face ends setup as a failure, and processing is left true.
      activity.trainingComplete = true;
      activity.resultOk = false;
    }
  }
}
