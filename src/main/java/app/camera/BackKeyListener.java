package app.camera;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.valvitro.snoopdetector.MainActivity;

/**
 * Swallows the back key so the dialog cannot be dismissed with it. All other keys pass through.
 */
public class BackKeyListener implements DialogInterface.OnKeyListener {

    public BackKeyListener(MainActivity mainActivity) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
