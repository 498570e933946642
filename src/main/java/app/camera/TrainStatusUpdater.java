/*
 * Prepares the training screen for the next capture. It picks the pose picture by the capture
 * count, hides the progress view and shows the learn-user prompt.
 */
package app.camera;

import android.view.View;

import com.valvitro.snoopdetector.R;
import com.valvitro.snoopdetector.TrainActivity;

public final class TrainStatusUpdater implements Runnable
{
  public final TrainActivity activity;

  public TrainStatusUpdater(final TrainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // Counts 1 and 2 each get their own pose picture; any other count keeps the current one.
    if(activity.captureCount == 1)
    {
      activity.phoneImage.setImageResource(R.drawable.straight_ahead_farther); // straight ahead arms length away
    }

    if(activity.captureCount == 2)
    {
      activity.phoneImage.setImageResource(R.drawable.looking_down);
    }

    activity.progressLayout.setVisibility(View.GONE);
    activity.learnUserLayout.setVisibility(View.VISIBLE);
  }
}
