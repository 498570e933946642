package app.camera;

import android.os.SystemClock;
import android.util.Log;

import com.valvitro.snoopdetector.RecognizeActivity;

import java.util.List;

/**
 * Runs recognition on one cropped frame, then adjusts the timeout from how long the run took.
 */
public final class RecognitionTask implements Runnable {
    public final RecognizeActivity activity;
    public final Long startTime;

    public RecognitionTask(RecognizeActivity activity, Long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        final List<FaceRecognizer.Recognition> results =
                this.activity.recognizer.recognizeFaces(this.activity.cropBitmap, this.activity.cropToFrame);

        this.activity.counter++;
        if (results.size() > 0) {
            Log.e("Main", "Label: " + results.get(0).label + "  Confidence " + results.get(0).confidence);
            // Only a top result labelled "profile1" counts as a match.
            if (results.get(0).label.equals("profile1")) {
                this.activity.runOnUiThread(new TrainSuccessTask(this.activity));
            } else {
                // Once counter reaches 10, failure is shown. Returning skips the timing update and
                // leaves processing unchanged.
                if (this.activity.counter >= 10) {
                    this.activity.runOnUiThread(this.activity::recognizeFailure);
                    this.activity.pending = true;
                    return;
                }
            }
        } else {
            if (this.activity.counter >= 10) {
                this.activity.runOnUiThread(this.activity::recognizeFailure);
                this.activity.pending = true;
                return;
            }
        }

        Long endTime = SystemClock.elapsedRealtime();
        float duration = (endTime - startTime) / 1000.0f;
        Log.e(RecognizeActivity.logTag, "Time cost: " + duration + " sec");

        // Runs slower than 2000 ms raise the timeout to 12000. For example, a 1500 ms run leaves
        // it as it was.
        if (endTime - startTime > 2000) {
            RecognizeActivity.recognizeTimeoutMs = 12000;
        }

        if (endTime - startTime < 1000) {
            RecognizeActivity.recognizeTimeoutMs = 5500;
        }

        // While pending is set, processing stays true.
        if (this.activity.pending)
            this.activity.processing = true;
        else
            this.activity.processing = false;
    }
}
