package app.camera;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.valvitro.snoopdetector.MainActivity;

/**
 * Ignores every result it receives and does not keep the activity passed to it.
 */
public class EmptyResultListener implements OnInitializationCompleteListener {
    public EmptyResultListener(MainActivity mainActivity) {
    }

    @Override
    public void onInitializationComplete(InitializationStatus result) {
    }
}
