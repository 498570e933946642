package app.camera;

import android.net.Uri;
import android.view.View;

import com.valvitro.snoopdetector.R;
import com.valvitro.snoopdetector.RecognizeActivity;

import java.io.File;

/**
 * Shows the training success screen with the saved profile photo. It is posted to the UI thread
 * from RecognitionTask.
 */
public final class TrainSuccessTask implements Runnable {
    public final RecognizeActivity activity;

    public TrainSuccessTask(RecognizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The photo is read from the profiles directory as profile.jpg.
        this.activity.photoUri = Uri.fromFile(new File(AppHelpers.getProfilesDir(this.activity) + File.separator + "profile.jpg"));
        this.activity.takePhotoButton.setVisibility(View.GONE);
        this.activity.resultsText.setText(R.string.train_train_success);
        this.activity.resultsImage.setImageURI(this.activity.photoUri);
        this.activity.progressLayout.setVisibility(View.GONE);
        this.activity.container.setVisibility(View.GONE);
        this.activity.resultsLayout.setVisibility(View.VISIBLE);
        // Setting pending makes RecognitionTask leave processing set to true.
        this.activity.pending = true;
    }
}
