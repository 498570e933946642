package app.camera;

import com.valvitro.snoopdetector.MainActivity;

/**
 * Ignores every result it receives and does not keep the activity passed to it.
 */
public class EmptyResultListener implements b.b.b.b.a.w.c_2 {
    public EmptyResultListener(MainActivity mainActivity) {
    }

    @Override
    public void a(b.b.b.b.a.w.b_2 result) {
    }
}
