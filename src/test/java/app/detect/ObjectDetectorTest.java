/*
 * Builds the face detector through FaceRecognizer.create and replaces its interpreter with a stub
 * that writes fixed raw outputs. The test then checks anchor decoding, the score threshold and the
 * merging of overlapping boxes. The outputs are 896 score logits and 16 box values per anchor.
 */
package app.detect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;

import app.camera.FaceRecognizer;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tensorflow.lite.Interpreter;

@RunWith(RobolectricTestRunner.class)
public class ObjectDetectorTest {

    @Test
    public void decodesAnchorsAndMergesOverlappingBoxes() {
        // Clears the shared instance so that create builds a fresh recognizer.
        FaceRecognizer.instance = null;
        ObjectDetector detector = FaceRecognizer.create(
                RuntimeEnvironment.getApplication().getAssets(), RuntimeEnvironment.getApplication()).faceDetector;
        detector.interpreter = new Interpreter(ByteBuffer.allocate(1)) {
            @Override
            public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
                float[] scores = new float[896];
                float[] boxes = new float[896 * 16];
                // A logit of -10 keeps every other anchor far below the threshold.
                Arrays.fill(scores, -10f);
                // anchors 0 and 1 (stride 8, centre 4,4 px): 16 px boxes 4 px apart
                scores[0] = 4f;
                scores[1] = 3f;
                // Values 2 and 3 of each anchor are width and height, and value 0 is the x offset.
                // This makes anchor 1 a 16 px box centred 4 px right of anchor 0.
                boxes[2] = boxes[3] = boxes[16 + 2] = boxes[16 + 3] = 16f;
                boxes[16] = 4f;
                // just under the 0.95 threshold
                scores[2] = 2.9f;
                boxes[32 + 2] = boxes[32 + 3] = 16f;
                // anchor 600 (stride 16, cell x 6 y 1: centre 104,24 px)
                scores[600] = 5f;
                boxes[600 * 16 + 2] = boxes[600 * 16 + 3] = 16f;
                ((FloatBuffer) outputs.get(0)).clear().put(boxes);
                ((FloatBuffer) outputs.get(1)).clear().put(scores);
            }
        };

        List<RectF> faces = detector.detect(Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888));

        assertEquals(2, faces.size());
        // the strongest seed first, then the score-weighted mean of the two overlapping boxes
        assertBox(faces.get(0), 96f, 16f, 112f, 32f);
        // Anchor 0's box is (-4,-4,12,12) and anchor 1's is (0,-4,16,12). Weighting by 0.982 and
        // 0.953 gives left = -3.928 / 1.935 ≈ -2.03, and right = left + 16.
        assertBox(faces.get(1), -2.03f, -4f, 13.97f, 12f);
    }

    static void assertBox(RectF box, float left, float top, float right, float bottom) {
        assertEquals(left, box.left, 0.01f);
        assertEquals(top, box.top, 0.01f);
        assertEquals(right, box.right, 0.01f);
        assertEquals(bottom, box.bottom, 0.01f);
    }
}
