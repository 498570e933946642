/*
 * Tests face recognition after training. setUp clears the fake image readers and the shared
 * FaceRecognizer instance and adds a front camera, so each test starts without a loaded
 * recognizer. A frame passed as true makes the first activity show success with the trained
 * profile photo. A second activity fed frames passed as false counts its tries and shows failure
 * only after the tenth.
 */
package com.valvitro.snoopdetector;

import static com.valvitro.snoopdetector.TrainActivityTest.frame;
import static com.valvitro.snoopdetector.TrainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import app.camera.AppHelpers;
import app.camera.FaceRecognizer;

import com.valvitro.snoopdetector.testing.FakeFrameImageReader;
import com.valvitro.snoopdetector.testing.FrontCamera;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FakeFrameImageReader.class, FakeFrameImageReader.SurfaceImageWithPlanes.class})
public class RecognizeActivityTest {

    @Before
    public void setUp() {
        FakeFrameImageReader.resetReaders();
        // The recognizer is a static instance, so it is cleared here to stop one test's model from
        // carrying into the next.
        FaceRecognizer.instance = null;
        FrontCamera.add();
    }

    @Test
    public void trainedFaceIsRecognisedAndTenTriesWithoutOneFail() {
        // train() is TrainActivityTest's helper; its trained data stays behind after the activity
        // finishes.
        TrainActivityTest.train().finish();

        ActivityController<RecognizeActivity> controller = start(RecognizeActivity.class);
        RecognizeActivity activity = controller.get();
        frame(activity, true);
        assertEquals(View.VISIBLE, activity.resultsLayout.getVisibility());
        assertEquals(activity.getString(R.string.train_train_success), activity.resultsText.getText().toString());
        // The result photo is the profile.jpg that training saved in the profiles directory.
        assertEquals(Uri.fromFile(new File(AppHelpers.getProfilesDir(activity), "profile.jpg")), activity.photoUri);
        assertTrue(activity.resultsImage.getDrawable() != null);
        // This instance is closed before another starts, so the second run counts its tries from
        // scratch.
        controller.pause().stop().destroy();

        activity = start(RecognizeActivity.class).get();
        frame(activity, false);
        // the next try waits for recognizeTimeoutMs, or for the take-photo button
        frame(activity, false);
        // The two frames count as one try, because the second arrived while the activity was
        // waiting.
        assertEquals(1, activity.counter);
        // Tries 2 to 10 are each started with the take-photo button, and the results stay hidden
        // until the tenth failure.
        for (int i = 2; i <= 10; i++) {
            assertEquals(View.GONE, activity.resultsLayout.getVisibility());
            activity.takePhotoButton.performClick();
            frame(activity, false);
        }
        assertEquals(View.VISIBLE, activity.resultsLayout.getVisibility());
        assertEquals(activity.getString(R.string.recognize_failure), activity.resultsText.getText().toString());
    }
}
