package app.pattern;

import com.reginald.patternlockview.PatternLockView;
import com.valvitro.snoopdetector.LockScreen.PatternViewActivity;
import com.valvitro.snoopdetector.R;

/**
 * Follows the touches: once a node is touched, the message asks to release when done.
 */
public class PatternDrawListener implements PatternLockView.OnNodeTouchListener {

    public final PatternViewActivity activity;

    public PatternDrawListener(PatternViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNodeTouched(int nodeId) {
        activity.messageView.setText(activity.getResources().getString(R.string.pattern_release));
    }
}
