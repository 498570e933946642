package app.camera;

import com.valvitro.snoopdetector.SettingsActivity;

import i.a.a.a.f_2;
import i.a.a.a.i_2;

public class SettingsPurchaseListener extends i.a.a.a.o.b_2
{
  public final SettingsActivity activity;

  public SettingsPurchaseListener(SettingsActivity activity)
  {
    this.activity = activity;
  }

  /**
   * responseCode is cast to f_2.k, and any other runtime type throws ClassCastException.
   */
  @Override
  public void a(i_2 responseCode)
  {
    i.a.a.a.i0 purchase = activity.billingClient.d();
    ((f_2.k)responseCode).b("inapp", "full_version", null, purchase);
  }
}
