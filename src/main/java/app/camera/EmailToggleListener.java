/*
 * Handles the settings email switch. Users without a purchase get the switch forced off and a
 * purchase prompt. Turning it on with no stored address records a pending request and opens the
 * email dialog. Otherwise the choice is saved as the text "true" or "false".
 */
package app.camera;

import android.widget.CompoundButton;

import com.valvitro.snoopdetector.R;
import com.valvitro.snoopdetector.SettingsActivity;

public final class EmailToggleListener implements CompoundButton.OnCheckedChangeListener {
  public final SettingsActivity settingsActivity;

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    if (!settingsActivity.prefs
        .getBoolean(settingsActivity.getResources().getString(R.string.prefs_isPurchased), false)) {
      settingsActivity.sendEmailSwitch.setChecked(false);
      settingsActivity.showPurchaseDialog(10);
      return;
    }
    // "false" is also the default for the address lookup, so a missing address and a stored
    // literal "false" both count as unset.
    String falseValue = "false";
    if (isChecked) {
      if (settingsActivity.prefs
          .getString(settingsActivity.getResources().getString(R.string.prefs_emailAddress),
              falseValue).equals(falseValue)) {
        // Nothing is saved on this path; only the pending flag is set before the dialog opens.
        settingsActivity.pendingEmailSend = true;
        settingsActivity.showEmailDialog();
        return;
      }
      settingsActivity.prefsEditor
          .putString(settingsActivity.getResources().getString(R.string.prefs_settingsSendEmail),
              "true");
    } else {
      settingsActivity.prefsEditor
          .putString(settingsActivity.getResources().getString(R.string.prefs_settingsSendEmail),
              falseValue);
    }
    // commit writes the preferences synchronously on the calling thread.
    settingsActivity.prefsEditor.commit();
  }

  public EmailToggleListener(SettingsActivity settingsActivity) {
    this.settingsActivity = settingsActivity;
  }
}
