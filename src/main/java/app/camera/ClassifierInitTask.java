package app.camera;

import android.util.Log;

import com.valvitro.snoopdetector.RecognizeActivity;

/**
 * Prepares the storage directories and then creates the face recognizer.
 */
public final class ClassifierInitTask implements Runnable {
    public final RecognizeActivity recognizeActivity;

    public ClassifierInitTask(RecognizeActivity recognizeActivity) {
        this.recognizeActivity = recognizeActivity;
    }

    @Override
    public final void run() {
        AppHelpers.getProfilesDir(recognizeActivity);
        AppHelpers.ensureStorageDirs(recognizeActivity);
        try {
            recognizeActivity.recognizer = FaceRecognizer.create(
                    recognizeActivity.getAssets(),
                    recognizeActivity.getApplicationContext()
            );
        } catch (Exception e) {
            Log.e(RecognizeActivity.logTag, "Exception initializing classifier!");
            // On failure the activity is finished and recognizer keeps its previous value.
            recognizeActivity.finish();
        }
        recognizeActivity.cameraReady = true;
    }
}
