/*
 * Prepares face training. It stops the foreground service if it is running, then builds or fetches
 * the shared FaceRecognizer for the training activity and marks the assets as ready.
 */
package app.camera;

import android.content.Intent;
import android.util.Log;

import com.valvitro.snoopdetector.ServiceForeground;
import com.valvitro.snoopdetector.TrainActivity;

public final class TrainInitRunnable implements Runnable
{
  public final TrainActivity activity;

  public TrainInitRunnable(final TrainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // The service is stopped by starting it again with the do_power_off extra set.
    if(AppHelpers.isServiceRunning(ServiceForeground.class, activity.getApplicationContext()))
    {
      Intent offIntent = new Intent(activity.getApplicationContext(), ServiceForeground.class);
      offIntent.putExtra("do_power_off", true);

      activity.startService(offIntent); // kill service
    }

    try
    {
      activity.recognizer = FaceRecognizer.create(activity.getAssets(), activity.getApplicationContext());
    }
    catch(final Exception e)
    {
      Log.e(TrainActivity.logTag, "Exception initializing classifier!");
      activity.finish();
    }

    // Set even when creation failed and finish was called.
    activity.assetsPopulated = true;
  }
}
