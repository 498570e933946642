/*
 * The upgrade button of the users-screen dialog. It starts the in-app purchase of "full_version"
 * once the billing helper is ready, while UsersCancelClickListener clears the pending flag on
 * cancel.
 */
package app.camera;

import android.content.DialogInterface;

import com.valvitro.snoopdetector.UsersActivity;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.PurchaseFlow;

/**
 * Dismisses the dialog and sets mPurchasePending before the callback is handed to purchaseHelper.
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
    activity.mPurchasePending = true;

    // The purchase starts only in onReady, after the billing helper reports ready, and by then the
    // pending flag already holds.
    activity.purchaseHelper.whenReady(new Checkout.EmptyListener()
    {
      @Override
      public void onReady(BillingRequests requests)
      {
        PurchaseFlow purchaseFlow = activity.purchaseHelper.getPurchaseFlow();
        // Uses the same product type and id as the settings purchase listener.
        requests.purchase("inapp", "full_version", null, purchaseFlow);
      }
    });
  }
}
