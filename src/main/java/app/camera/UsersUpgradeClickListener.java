package app.camera;

import android.content.DialogInterface;

import com.valvitro.snoopdetector.UsersActivity;

import i.a.a.a.f_2;
import i.a.a.a.i_2;

/**
 * Dismisses the dialog and sets purchasePending before the callback is handed to billingHelper.
 */
public class UsersUpgradeClickListener implements DialogInterface.OnClickListener
{
  public final UsersActivity activity;

  public UsersUpgradeClickListener(UsersActivity activity)
  {
    super();
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface di, int numClicked)
  {
    di.dismiss();
    activity.purchasePending = true;

    activity.billingHelper.b(new i.a.a.a.o.b_2()
    {
      @Override
      public void a(i_2 responseCode)
      {
        i.a.a.a.i0 purchase = activity.billingHelper.d();
        ((f_2.k)responseCode).b("inapp", "full_version", null, purchase);
      }
    });
  }
}
