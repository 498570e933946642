package app.camera;

import android.content.DialogInterface;

import com.valvitro.snoopdetector.MainActivity;

/**
 * Closes the dialog and then every activity in this task's affinity.
 */
public class ExitClickListener implements DialogInterface.OnClickListener {
    public final MainActivity mainActivity;

    public ExitClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mainActivity.finishAffinity();
    }
}
