package app.camera;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity whichever dialog button is pressed; the button index is ignored.
 */
public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public FinishOnClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.activity.finish();
    }
}
