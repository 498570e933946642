package app.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valvitro.snoopdetector.MainActivity;

/**
 * Opens this app's system details screen, then closes the app's activities.
 */
public class AppSettingsClickListener implements DialogInterface.OnClickListener {

    public final MainActivity mainActivity;

    public AppSettingsClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.fromParts("package", mainActivity.getPackageName(), null));
        // The new task lets the settings screen survive finishAffinity closing every activity of
        // this app.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivity.startActivity(i);
        mainActivity.finishAffinity();
    }
}
