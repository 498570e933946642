/*
 * Drives face-profile training on top of FrameProcessor. onCreate reads the extras, binds the
 * views, registers a receiver for training progress, starts the camera and runs TrainInitRunnable
 * in the background. A tap only raises captureRequested, and the next frame to arrive claims that
 * flag in onFrame. onFrame counts the capture, shows it on the UI thread and runs
 * TrainProcessRunnable on the frame's own thread. The boolean fields are shared between the UI
 * callbacks and the frame callback: while processing is set, both taps and frames are ignored, so
 * one tap yields one processed frame.
 */
package com.valvitro.snoopdetector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.FaceRecognizer;
import app.camera.FrameProcessor;
import app.camera.TrainInitRunnable;
import app.camera.TrainProcessRunnable;
import app.camera.TrainSetupFailureRunnable;
import app.camera.TrainShowCaptureRunnable;

import java.util.ArrayList;

/**
 * Trains a face profile: the extras name the operation ("setup" on first run, "train" from the
 * users screen) and the profile. Each tap on capture takes the next camera frame; the third frame
 * with a face trains the recognizer. The caller gets RESULT_OK after a success, cancelled
 * otherwise.
 */
public class TrainActivity extends FrameProcessor {

    public static String logTag = TrainActivity.class.getSimpleName();

    /** The 1-based index of the image being trained, published for the progress text. */
    public static String trainingIndex = "0";

    public FaceRecognizer recognizer;
    public String operation;
    public String profile;
    /**
     * Raised once for each frame that onFrame claims, before the frame is processed, so the first
     * capture sees 1.
     */
    public int captureCount = 0;
    /**
     * Its size is the total shown in the progress text, e.g. "2 of 3" when trainingIndex is "2"
     * and three pictures were taken.
     */
    public ArrayList<Uri> capturedUris = new ArrayList<>();
    public Uri pendingUri;
    public long trainingTimeMs;

    public FrameLayout container;
    public RelativeLayout cameraLayout;
    public RelativeLayout learnUserLayout;
    public RelativeLayout progressLayout;
    public RelativeLayout resultsLayout;
    public ImageView phoneImage;
    public ImageView resultsImage;
    public TextView resultsText;
    public TextView progressText;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String prefsName = "com.snoopdetector";

    /**
     * Until this is true, onClickCapture drops taps.
     */
    public boolean assetsPopulated = false;
    /**
     * Hands a tap from the UI thread to the next camera frame. It is cleared when the frame claims
     * it, so a single tap never trains on two frames.
     */
    public boolean captureRequested = false;
    public boolean processing = false;
    public boolean trainingComplete = false;
    public boolean resultOk = false;
    /**
     * While false, back is swallowed and no result is set.
     */
    public boolean backAllowed = true;

    /** Shows the picture that the recognizer is learning, as trainFaces announces each one. */
    public final BroadcastReceiver trainingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the static trainingIndex rather than anything in the intent, so that value
            // must be updated before the broadcast is sent.
            progressText.setText(getString(R.string.train_learning_picture, trainingIndex, capturedUris.size()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            operation = extras.getString("operation");
            profile = extras.getString("profile");
        }
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        container = findViewById(R.id.container);
        cameraLayout = findViewById(R.id.rl_camera);
        learnUserLayout = findViewById(R.id.rl_learn_user);
        progressLayout = findViewById(R.id.rl_progress);
        resultsLayout = findViewById(R.id.rl_results);
        phoneImage = findViewById(R.id.iv_phone);
        resultsImage = findViewById(R.id.iv_results);
        resultsText = findViewById(R.id.tv_results);
        progressText = findViewById(R.id.tv_progress);

        // The action must match the one the training code broadcasts, or the progress text never
        // changes.
        IntentFilter filter = new IntentFilter("com.valvitro.snoopdetector.ACTION_TRAINING_UPDATE");
        // From API 33 the export flag can be passed, and NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(trainingReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(trainingReceiver, filter);
        }

        startCamera();
        runInBackground(new TrainInitRunnable(this));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. Without it the receiver would leak with the
        // destroyed activity.
        unregisterReceiver(trainingReceiver);
        super.onDestroy();
    }

    public void onClickCapture(View view) {
        // Taps that arrive before initialisation or during processing are dropped, not queued.
        if (!assetsPopulated || processing) return;
        learnUserLayout.setVisibility(View.GONE);
        captureRequested = true;
    }

    @Override
    public void onFrame() {
        if (!captureRequested || processing) return;
        // The request is cleared and processing is set before any work starts, so frames that
        // arrive during training return at the check above.
        captureRequested = false;
        processing = true;
        captureCount++;
        runOnUiThread(new TrainShowCaptureRunnable(this));
        // Runs synchronously on the frame thread, so trainingComplete and resultOk are already
        // final when they are read below.
        new TrainProcessRunnable(this).run();
        // A frame without a face, or a failed training, ends the training
        if (trainingComplete && !resultOk) {
            runOnUiThread(new TrainSetupFailureRunnable(this));
        }
    }

    public void onClickResultsOk(View view) {
        // The caller sees RESULT_OK only when resultOk was set, and RESULT_CANCELED otherwise.
        setResult(resultOk ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!backAllowed) return;
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
