/*
 * Shows the training success screen, with the saved profile.jpg as its picture, hides the other
 * views and records a successful result.
 */
package app.camera;

import android.net.Uri;
import android.view.View;

import com.valvitro.snoopdetector.R;
import com.valvitro.snoopdetector.TrainActivity;

import java.io.File;

public final class TrainSuccessRunnable implements Runnable
{
  public final TrainActivity activity;

  public TrainSuccessRunnable(final TrainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // pendingUri points at the profile image written on the first capture.
    activity.pendingUri = Uri.fromFile(
      new File(AppHelpers.getProfilesDir(activity.getApplicationContext()) + File.separator + "profile.jpg"));
    activity.cameraLayout.setVisibility(View.GONE);
    activity.resultsText.setText(R.string.train_train_success);
    activity.resultsImage.setImageURI(activity.pendingUri);
    activity.progressLayout.setVisibility(View.GONE);
    activity.container.setVisibility(View.GONE);
    activity.resultsLayout.setVisibility(View.VISIBLE);

    // resultOk marks success for TrainActivity, and back navigation stays disabled.
    activity.resultOk = true;
    activity.backAllowed = false;
  }
}
