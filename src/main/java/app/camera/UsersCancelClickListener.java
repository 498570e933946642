package app.camera;

import android.content.DialogInterface;

import com.valvitro.snoopdetector.UsersActivity;

/**
 * Dismisses the dialog and clears mPurchasePending, undoing what the upgrade choice sets.
 */
public class UsersCancelClickListener implements DialogInterface.OnClickListener
{
  public final UsersActivity activity;

  public UsersCancelClickListener(UsersActivity activity)
  {
    super();
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface di, int numClicked)
  {
    di.dismiss();
    activity.mPurchasePending = false;
  }
}
