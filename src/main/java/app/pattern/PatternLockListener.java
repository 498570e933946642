package app.pattern;

import android.app.Activity;

import com.reginald.patternlockview.PatternLockView;
import com.valvitro.snoopdetector.LockScreen.PatternViewActivity;
import com.valvitro.snoopdetector.R;

/**
 * Receives each finished pattern. While learning it is stored, the pattern lock is switched on and
 * the caller gets RESULT_OK; in draw mode the stored pattern closes the screen and any other one
 * counts as a failure.
 */
public class PatternLockListener implements PatternLockView.CallBack {

    public final PatternViewActivity activity;

    public PatternLockListener(PatternViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public int onFinish(PatternLockView.Password password) {
        String patternKey = activity.getResources().getString(R.string.prefs_lock_pattern);
        if (activity.isLearning) {
            activity.patternText = password.string;
            activity.prefsEditor.putString(patternKey, password.string);
            activity.prefsEditor.putBoolean(activity.getResources().getString(R.string.prefs_lock_pattern_on), true);
            activity.prefsEditor.commit();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return PatternLockView.CallBack.CODE_PASSWORD_CORRECT;
        }
        if (password.string.equals(activity.prefs.getString(patternKey, null))) {
            activity.finish();
            return PatternLockView.CallBack.CODE_PASSWORD_CORRECT;
        }
        activity.failCount++;
        activity.messageView.setText(activity.getResources().getString(R.string.pattern_wrong));
        return PatternLockView.CallBack.CODE_PASSWORD_ERROR;
    }
}
