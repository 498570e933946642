/*
 * Swaps the camera view for the progress view on the training screen; it changes views, so it must
 * run on the UI thread.
 */
package app.camera;

import android.view.View;

import com.valvitro.snoopdetector.TrainActivity;

public final class TrainShowCaptureRunnable implements Runnable
{
  public final TrainActivity activity;

  public TrainShowCaptureRunnable(final TrainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.cameraLayout.setVisibility(View.GONE);
    activity.progressLayout.setVisibility(View.VISIBLE);
  }
}
