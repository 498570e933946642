/*
 * A billing callback for the settings screen. Once the Checkout billing service reports ready, it
 * starts the in-app purchase of the "full_version" product through the settings activity's
 * purchase flow.
 */
package app.camera;

import com.valvitro.snoopdetector.SettingsActivity;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.PurchaseFlow;

public class SettingsPurchaseListener extends Checkout.EmptyListener
{
  public final SettingsActivity activity;

  public SettingsPurchaseListener(SettingsActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReady(BillingRequests requests)
  {
    PurchaseFlow purchaseFlow = activity.billingClient.getPurchaseFlow();
    requests.purchase("inapp", "full_version", null, purchaseFlow);
  }
}
