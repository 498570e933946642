/*
 * Shows the setup failure screen. It hides the camera, progress and container views, shows the
 * failure text, clears the two setup preferences and deletes the saved profile image. It changes
 * views, so it must run on the UI thread.
 */
package app.camera;

import android.util.Log;
import android.view.View;

import com.valvitro.snoopdetector.R;
import com.valvitro.snoopdetector.TrainActivity;

import java.io.File;

public final class TrainSetupFailureRunnable implements Runnable
{
  public final TrainActivity activity;

  public TrainSetupFailureRunnable(final TrainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    Log.e(TrainActivity.logTag, "setupFailure()");

    activity.backAllowed = false;
    activity.resultsText.setText(R.string.train_setup_failure);
    activity.cameraLayout.setVisibility(View.GONE);
    activity.progressLayout.setVisibility(View.GONE);
    activity.container.setVisibility(View.GONE);
    activity.resultsLayout.setVisibility(View.VISIBLE);

    // Both flags go back to false, undoing what a successful training sets.
    activity.prefsEditor.putBoolean(activity.getResources().getString(R.string.prefs_poweredOn), false);
    activity.prefsEditor.putBoolean(activity.getResources().getString(R.string.prefs_setup_completeV3), false);
    activity.prefsEditor.commit();

    // remove profile file
    File profile = new File(AppHelpers.getProfilesDir(activity) + File.separator + "profile.jpg");

    if(profile.exists())
    {
      profile.delete();
    }
  }
}
