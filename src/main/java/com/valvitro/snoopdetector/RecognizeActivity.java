package com.valvitro.snoopdetector;

import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.ClassifierInitTask;
import app.camera.FaceRecognizer;
import app.camera.FrameProcessor;
import app.camera.RecognitionTask;

/**
 * Tests recognition of the trained profile: camera frames go to RecognitionTask, one try every
 * recognizeTimeoutMs; a face of "profile1" shows the success screen, ten tries without one the
 * failure screen.
 */
public class RecognizeActivity extends FrameProcessor {

    public static String logTag = RecognizeActivity.class.getSimpleName();

    /** The pause between tries, adjusted by RecognitionTask from how long a try takes. */
    public static long recognizeTimeoutMs = 5500;

    public FaceRecognizer recognizer;
    public boolean cameraReady = false;
    public boolean processing = false;
    public boolean pending = false;
    public int counter = 0;
    public long lastTryMs = 0;
    public Uri photoUri;

    public Button takePhotoButton;
    public TextView resultsText;
    public ImageView resultsImage;
    public RelativeLayout progressLayout;
    public FrameLayout container;
    public RelativeLayout resultsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognize);

        takePhotoButton = findViewById(R.id.btn_take_photo);
        resultsText = findViewById(R.id.tv_results);
        resultsImage = findViewById(R.id.iv_results);
        progressLayout = findViewById(R.id.rl_progress);
        container = findViewById(R.id.container);
        resultsLayout = findViewById(R.id.rl_results);

        startCamera();
        runInBackground(new ClassifierInitTask(this));
    }

    @Override
    public void onFrame() {
        long now = SystemClock.elapsedRealtime();
        if (!cameraReady || processing || (lastTryMs != 0 && now - lastTryMs < recognizeTimeoutMs)) return;
        lastTryMs = now;
        processing = true;
        new RecognitionTask(this, now).run();
    }

    /** Tries the next frame at once. */
    public void onClickTakePhoto(View view) {
        lastTryMs = 0;
    }

    public void recognizeFailure() {
        takePhotoButton.setVisibility(View.GONE);
        resultsText.setText(R.string.recognize_failure);
        progressLayout.setVisibility(View.GONE);
        container.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.VISIBLE);
    }

    public void onClickResultsOk(View view) {
        finish();
    }
}
