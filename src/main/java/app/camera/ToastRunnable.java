package app.camera;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a short toast. It is posted to the UI thread, as in onConfigureFailed, which runs on a
 * camera callback.
 */
public final class ToastRunnable implements Runnable {
    public final Activity activity;
    public final String message;

    public ToastRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(this.activity, this.message, Toast.LENGTH_SHORT).show();
    }
}
