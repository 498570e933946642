/*
 * Finds objects in the top-left 128x128 pixels of a bitmap with a TensorFlow Lite interpreter and
 * returns their boxes. detect scales the pixels into imgData, runs the interpreter, turns 896
 * score logits into probabilities, decodes each passing box against its anchor, then merges
 * overlapping boxes by score-weighted averaging. The interpreter, buffers, arrays and anchors are
 * public fields that must be set before detect runs. Every call reuses them, so calls must not
 * overlap.
 */
package app.detect;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Trace;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.tensorflow.lite.Interpreter;

public class ObjectDetector {

    /**
     * A box decoded from one output slot, in the anchor units, together with its sigmoid score.
     */
    public class Detection {
        public RectF box;
        public float score;

        public Detection(RectF rect, float score) {
            this.box = rect;
            this.score = score;
        }
    }

    /**
     * Pairs a position in the detections list with that detection's score, so sorting moves these
     * pairs and never the detections themselves.
     */
    public class ScoredIndex {
        public int index;
        public float score;

        public ScoredIndex(int idx, float score) {
            this.index = idx;
            this.score = score;
        }
    }

    public static final int[] strides = {8, 16, 16, 16};

    /**
     * Reference box for one output slot: decoded offsets and sizes are scaled by its width and
     * height, and centers are shifted by its center.
     */
    public static class Anchor {
        public float xCenter, yCenter; // center
        public float height, width;
    }

    /**
     * Must hold at least 896 entries; entry i decodes output slot i.
     */
    public List<Anchor> anchors;

    public List<RectF> detect(Bitmap bitmap) {
        Trace.beginSection("detect");

        // Normalize the pixel data from 0-255 int to float in [-1, 1].
        Trace.beginSection("preprocessBitmap");
        // The bitmap must be at least 128x128 and intValues must hold 16384 ints. Only the top-left
        // 128x128 region is read.
        bitmap.getPixels(intValues, 0, 128, 0, 0, 128, 128);
        for (int y = 0; y < 128; ++y) {
            for (int x = 0; x < 128; ++x) {
                // Each int is a packed color with red in bits 16-23, green in 8-15 and blue in
                // 0-7; alpha is dropped.
                final int pixel = intValues[y * 128 + x];
                final int r = (pixel >> 16) & 0xFF;
                final int g = (pixel >>  8) & 0xFF;
                final int b = pixel & 0xFF;

                // Maps 0..255 to -1..1: 0 gives -1, 255 gives 1 and 128 gives about 0.004. Channel
                // 0 gets red and channel 2 gets blue.
                imgData[0][y][x][2] = b / 127.5f - 1.0f;
                imgData[0][y][x][1] = g / 127.5f - 1.0f;
                imgData[0][y][x][0] = r / 127.5f - 1.0f;
            }
        }
        Trace.endSection(); // preprocessBitmap

        // Run inference.
        Trace.beginSection("run");
        // The loop below reads outputScores and outputBoxes, so outputMap has to route the results
        // into those two buffers.
        interpreter.runForMultipleInputsOutputs(inputArray, outputMap);
        Trace.endSection();

        // flip sets the limit to the written position and the position to 0, and get(i) then reads
        // by absolute index; the clear calls below reset both buffers for the next call.
        outputScores.flip();
        outputBoxes.flip();
        final List<Detection> detections = new ArrayList<>();
        for (int i = 0; i < 896; i++) {
            float score = outputScores.get(i);
            // Clamps the logit to [-100, 100] before the sigmoid. Example: logit 3 gives
            // 1/(e^-3+1) ≈ 0.953 and is kept, while 2.9 gives ≈ 0.948 and is dropped.
            if (score < -100)  score = -100;
            if (score > 100)   score = 100;
            score = 1.f / ((float) Math.exp(-score) + 1.f);
            if (score <= 0.95f) continue;

            // Each slot spans 16 floats, and only the first four (center x, center y, width,
            // height) are read.
            final float xcenter = outputBoxes.get(i * 16 + 0);
            final float ycenter = outputBoxes.get(i * 16 + 1);
            final float w       = outputBoxes.get(i * 16 + 2);
            final float h       = outputBoxes.get(i * 16 + 3);
            // Raw values are divided by 128 and scaled by the anchor size, and centers are shifted
            // by the anchor center. Example: xcenter 12.8 with anchor width 1 and xCenter 0.5
            // gives 0.1 + 0.5 = 0.6.
            final float xCenter = (xcenter / 128 * anchors.get(i).width + anchors.get(i).xCenter);
            final float yCenter = (ycenter / 128 * anchors.get(i).height + anchors.get(i).yCenter);
            final float height  = h / 128 * anchors.get(i).height;
            final float width   = w / 128 * anchors.get(i).width;
            final float yMin = yCenter - height / 2.f;
            final float xMin = xCenter - width / 2.f;
            final float yMax = yCenter + height / 2.f;
            final float xMax = xCenter + width / 2.f;
            RectF rec = new RectF(xMin, yMin, xMax, yMax);
            detections.add(new Detection(rec, score));
        }
        outputScores.clear();
        outputBoxes.clear();

        // When no slot passes the threshold, the detect trace section is closed here before
        // returning a new empty list.
        if (detections.isEmpty()) {
            Trace.endSection();
            return new ArrayList<RectF>();
        }

		/* Apply Nonmaximum Suppression */
        final List<ScoredIndex> sortedScores= new ArrayList <> ();
        for (int i = 0; i < detections.size(); i++) {
            sortedScores.add(new ScoredIndex(i, detections.get(i).score));
        }
        // Highest score first, so each cluster forms around its best detection. List.sort needs
        // API 24, so older devices use Collections.sort with the same comparison.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sortedScores.sort(ScoreComparator.INSTANCE);
        } else {
            Collections.sort(sortedScores, new Comparator<ScoredIndex>() {
                @Override
                public int compare(ScoredIndex scored1, ScoredIndex scored2) {
                    float f1 = scored1.score;
                    float f2 = scored2.score;
                    // The reversed comparison sorts in descending order. Equal scores return 0 and
                    // keep their slot order, because both sorts are stable.
                    return f1 < f2 ? 1 : (f1 == f2 ? 0 : -1);
                }
            });
        }

        final List<ScoredIndex> processing = new ArrayList<>(sortedScores);
        final List<ScoredIndex> remaining = new ArrayList<>();
        final List<ScoredIndex> detected = new ArrayList<>();
        final List<RectF> results = new ArrayList<>();
        // Each round takes the best remaining entry as seed. Entries whose IoU with the seed
        // exceeds 0.3 are merged into one result box, and the rest go on to the next round.
        while (!processing.isEmpty()) {
            Detection d = detections.get(processing.get(0).index);
            if ((int)d.score < -1)  break;
            final RectF det = new RectF(d.box);
            remaining.clear();
            detected.clear();
            final RectF box = new RectF(d.box);
            for (final ScoredIndex si : processing) {
                d = detections.get(si.index);
                final RectF otherBox = new RectF(d.box);
                float intX;
                float intY;
                float sINTER;
                float sUNA;
                // IoU is intersection area over union area. Example: two 10x10 boxes offset by 5
                // in x share 50, the union is 150 and the IoU ≈ 0.33, so they cluster.
                if (RectF.intersects(otherBox, det)) {
                    final RectF rect = new RectF();
                    rect.setIntersect(otherBox, det);
                    intX = rect.height();
                    intY = rect.width();
                    sINTER = intX * intY;
                    sUNA = otherBox.height() * otherBox.width() + det.height() * det.width() - sINTER;
                } else {
                    // For disjoint boxes, a tiny positive union lets the division below yield 0.
                    sINTER = 0.f;
                    sUNA = Float.MIN_VALUE;
                }
                // sUNA now holds the IoU; a union of zero or below gives 0.
                sUNA = sUNA > 0.f ? sINTER / sUNA : 0.f;
                if (sUNA > 0.3f) {
                    // A seed box with positive area has IoU 1 with itself, so it joins its own
                    // cluster.
                    detected.add(si);
                } else {
                    remaining.add(si);
                }
            }
            float wX = 0.f, wY = 0.f;
            float wW = 0.f, wH = 0.f;
            float weights = 0.f;
            final RectF merged = new RectF(box);
            if (!detected.isEmpty()) {
                for (final ScoredIndex si : detected) {
                    // Each edge is averaged with scores as weights. Example: scores 0.98 and 0.96
                    // with left edges 0.40 and 0.42 give 0.7952/1.94 ≈ 0.410, and times 128 that
                    // is ≈ 52.5.
                    weights += si.score;
                    d = detections.get(si.index);
                    wX += d.box.left * si.score;
                    wY += d.box.top * si.score;
                    wW += d.box.right * si.score;
                    wH += d.box.bottom * si.score;
                }
                // Scaling by 128, the input side length, puts the merged edges in input-pixel
                // units.
                merged.left   = (wX / weights) * 128;
                merged.top    = (wY / weights) * 128;
                merged.right  = (wW / weights) * 128;
                merged.bottom = (wH / weights) * 128;
            }

            // Only unclustered entries go on to the next round, still highest score first.
            processing.clear();
            processing.addAll(remaining);
            results.add(merged);
        }
        Trace.endSection();
        return results;
    }

    public int[] intValues;

    public Interpreter interpreter;
    /**
     * Must hold at least 896*16 = 14336 floats.
     */
    public FloatBuffer outputBoxes;
    /**
     * Must hold at least 896 logits, one per slot.
     */
    public FloatBuffer outputScores;
    public Map<Integer, Object> outputMap;
    /**
     * Written as [0][y][x][channel], so its shape must cover [1][128][128][3].
     */
    public float[][][][] imgData;
    public Object[] inputArray;

}
