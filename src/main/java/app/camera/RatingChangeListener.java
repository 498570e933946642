package app.camera;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvitro.snoopdetector.MainActivity;
import com.valvitro.snoopdetector.R;

/**
 * Ratings above 3 go to the store page. Lower ratings open an in-app feedback form instead.
 */
public class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final MainActivity mainActivity;
    public final RelativeLayout layout;

    public RatingChangeListener(MainActivity mainActivity, RelativeLayout layout) {
        this.mainActivity = mainActivity;
        this.layout = layout;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (rating > 3) {
            layout.setVisibility(View.GONE);
            final String appPackageName = mainActivity.getPackageName();
            try {
                // The market URI needs a store app; without one, a toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(uri);
                mainActivity.startActivity(goToMarket);
            } catch (ActivityNotFoundException annfe) {
                Toast.makeText(
                        mainActivity,
                        "You don't have Google Play installed",
                        Toast.LENGTH_LONG
                ).show();
            }

            // Update SharedPreferences so the rating prompt doesn't show anymore
            mainActivity.prefsEditor.putBoolean(mainActivity.getResources()
                    .getString(R.string.prefs_show_rating), false);
            mainActivity.prefsEditor.commit();
        } else {
            // Hides the rating controls and retitles the panel for written feedback.
            ratingBar.setVisibility(View.GONE);
            mainActivity.findViewById(R.id.tv_rate_never).setVisibility(View.GONE);
            mainActivity.findViewById(R.id.tv_rate_later).setVisibility(View.GONE);
            ((TextView) mainActivity.findViewById(R.id.tv_ratingbar_title)).
                    setText(mainActivity.getResources().getString(R.string.send_rating_feedback_heading));
            final EditText etFeedback = mainActivity.findViewById(R.id.et_rating_feedback);
            etFeedback.setVisibility(View.VISIBLE);
            // The field gets focus before the keyboard is requested, so the keyboard has a target.
            etFeedback.requestFocus();
            mainActivity.findViewById(R.id.btn_send_rating_feedback).
                    setVisibility(View.VISIBLE);
            mainActivity.findViewById(R.id.btn_rate_close).
                    setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etFeedback, InputMethodManager.SHOW_IMPLICIT);
        }
        // Recorded on both paths, including low ratings.
        mainActivity.ratingStars = String.valueOf(rating);
    }
}
