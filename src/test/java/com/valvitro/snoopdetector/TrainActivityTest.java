/*
 * Runs the profile-setup camera screen end to end on a fake front camera. setUp registers the
 * camera and clears shared static state. start() builds the screen with setup extras, and frame()
 * pushes synthetic YUV pictures into the newest image reader. After each step both the camera's
 * background looper and the main looper are drained, because frames arrive on the background
 * handler and results are posted to the UI. Tests then check the files written to the app
 * directory, the setup preferences and the results panel.
 */
package com.valvitro.snoopdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.camera.FaceRecognizer;
import app.camera.FrameProcessor;
import app.log.AppDirs;

import com.valvitro.snoopdetector.testing.FakeFrameImageReader;
import com.valvitro.snoopdetector.testing.FrontCamera;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * Both shadow classes must be listed; without the image shadow, acquired images have no test
 * planes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FakeFrameImageReader.class, FakeFrameImageReader.SurfaceImageWithPlanes.class})
public class TrainActivityTest {

    @Before
    public void setUp() {
        // READERS is cleared so the last entry belongs to this test's camera. The static
        // recognizer instance is nulled so models load again instead of carrying over from an
        // earlier test.
        FakeFrameImageReader.resetReaders();
        FaceRecognizer.instance = null;
        // The camera must be registered before any activity tries to open it.
        FrontCamera.add();
    }

    /** Starts a camera screen and lets its camera open and its models load. */
    static <T extends FrameProcessor> ActivityController<T> start(Class<T> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("operation", "setup").putExtra("profile", "profile1");
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(controller.get());
        return controller;
    }

    static void idle(FrameProcessor activity) {
        // Work moves back and forth between the two loopers, so a single pass can leave tasks
        // posted by the other thread. Three alternating passes cover the chains these tests use.
        for (int i = 0; i < 3; i++) {
            shadowOf(activity.cameraHost.backgroundHandler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** One camera frame to the newest camera screen: a face, or a dark picture without one. */
    static void frame(FrameProcessor activity, boolean face) {
        // The newest reader is the last one whose surface was requested; Shadow.extract returns
        // its FakeFrameImageReader shadow.
        FakeFrameImageReader reader = Shadow.extract(FakeFrameImageReader.READERS.get(FakeFrameImageReader.READERS.size() - 1));
        // The face frame has a white 160x160 block from (240,160) to (400,320), centred in the
        // 640x480 picture. The other frame passes an empty rectangle (right equals left), so every
        // pixel is dark grey.
        reader.pushFrame(face ? FrontCamera.yuvFrame(FrontCamera.WIDTH, FrontCamera.HEIGHT, 240, 160, 400, 320)
                : FrontCamera.yuvFrame(FrontCamera.WIDTH, FrontCamera.HEIGHT, 0, 0, 0, 0));
        idle(activity);
    }

    /** The setup screen after three captures with a face. */
    static TrainActivity train() {
        TrainActivity activity = start(TrainActivity.class).get();
        for (int i = 0; i < 3; i++) {
            // Each capture tap is followed by exactly one frame; the phone image after the first
            // capture must be straight_ahead_farther.
            activity.findViewById(R.id.btn_capture).performClick();
            frame(activity, true);
            if (i == 0) {
                assertEquals(R.drawable.straight_ahead_farther, shadowOf(activity.phoneImage.getDrawable()).getCreatedFromResId());
            }
        }
        return activity;
    }

    @Test
    public void threeFacesTrainTheProfile() throws Exception {
        TrainActivity activity = train();
        File dir = AppDirs.getAppDir(activity);
        // All three captures, the profile picture and the model file must exist and be non-empty,
        // and the label file must hold the one profile name from the intent extras.
        for (String name : new String[] {"1.jpg", "2.jpg", "3.jpg", "profiles/profile.jpg", "model"}) {
            assertTrue(name, new File(dir, name).length() > 0);
        }
        assertEquals(Collections.singletonList("profile1"), AppDirs.readLabels("label", activity));
        assertTrue(MainActivityTest.prefs().getBoolean("prefs_setup_completeV3", false));
        assertTrue(MainActivityTest.prefs().getBoolean("prefs_poweredOn", false));
        assertEquals(View.VISIBLE, activity.resultsLayout.getVisibility());
        assertEquals(activity.getString(R.string.train_train_success), activity.resultsText.getText().toString());
        assertTrue(activity.resultsImage.getDrawable() != null);
        // Compares against a literal English string, so this assertion depends on the
        // default-locale resources.
        assertEquals("Learning picture 3 of 3", activity.progressText.getText().toString());

        // Back is ignored while the results panel is shown; only the OK button finishes the
        // activity, here with RESULT_OK.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_results_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedTrainingEndsInSetupFailure() {
        // a folder where the label file goes: appending the label fails
        assertTrue(new File(AppDirs.getAppDir(RuntimeEnvironment.getApplication()), "label").mkdirs());
        TrainActivity activity = train();
        assertEquals(View.VISIBLE, activity.resultsLayout.getVisibility());
        assertEquals(activity.getString(R.string.train_setup_failure), activity.resultsText.getText().toString());
    }

    @Test
    public void frameWithoutFaceEndsInSetupFailure() {
        // Both flags are set to true beforehand so that the failure can be seen resetting them to
        // false.
        MainActivityTest.prefs().edit().putBoolean("prefs_setup_completeV3", true).putBoolean("prefs_poweredOn", true).commit();
        TrainActivity activity = start(TrainActivity.class).get();
        activity.findViewById(R.id.btn_capture).performClick();
        frame(activity, false);
        assertEquals(View.VISIBLE, activity.resultsLayout.getVisibility());
        assertEquals(activity.getString(R.string.train_setup_failure), activity.resultsText.getText().toString());
        assertFalse(MainActivityTest.prefs().getBoolean("prefs_setup_completeV3", true));
        assertFalse(MainActivityTest.prefs().getBoolean("prefs_poweredOn", true));
        // A frame without a face leaves no capture file behind.
        assertFalse(new File(AppDirs.getAppDir(activity), "1.jpg").exists());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_results_ok).performClick();
        // After a failure, OK returns RESULT_CANCELED instead of RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
