/*
 * Stand-in for TensorFlow Lite's Interpreter (org.tensorflow.lite), which is not to be had here:
 * its native runtime only comes in Android builds, and the two models are not available either.
 * The model buffer is kept but never read. It holds only the two calls the app makes, and computes
 * each output in plain Java from the input:
 *
 *  - Face detector (runForMultipleInputsOutputs: input float[1][H][W][3] with channels in [-1,1];
 *    output 0 = boxes, 16 floats per anchor, output 1 = scores, one logit per anchor; 896 anchors
 *    for a 128x128 input): anchors as the app lays them out (stride 8: 2 per cell; strides
 *    16,16,16 merged: 6 per cell). A pixel is "light" when its mean channel, mapped to [0,1], is
 *    above 0.5. For each anchor, the logit comes from the light fraction and mean brightness in a
 *    window one stride either side of the anchor centre (-6 all dark, +6 all white). The box is
 *    the bounding box of the connected light region nearest the anchor centre in that window,
 *    written as (centre offset from the anchor, width, height) in input pixels; floats 4..15 are 0.
 *  - Face embedder (run: 76800 input floats = 160x160 RGB, 512 output floats): a 16x16 grid of
 *    10x10 cells; per cell, its mean brightness and its mean absolute pixel-to-pixel difference.
 *
 * Outputs are FloatBuffers written from position 0 with relative puts, so their position is left
 * just after the last value written and their limit at the capacity (as the real library leaves
 * them): the caller may flip() or rewind() and then read, or read with absolute get(i).
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Interpreter {

    private ByteBuffer model;

    public Interpreter(ByteBuffer model) {
        if (model == null) {
            throw new IllegalArgumentException("Model ByteBuffer is null.");
        }
        // Any non-null buffer is accepted here and is never parsed. The library's Interpreter
        // throws IllegalArgumentException for a buffer that is neither direct nor a
        // MappedByteBuffer, and it fails on bytes that are not a valid model.
        this.model = model;
    }

    /** Face embedder: 160x160 RGB in, 512 floats out. */
    public void run(Object input, Object output) {
        if (model == null) {
            throw new IllegalStateException("The Interpreter has already been closed.");
        }
        // Only a FloatBuffer works here for both input and output, and an array throws
        // ClassCastException. The 160 side is also fixed rather than read from a model. The
        // library accepts arrays or buffers that match the model's tensor shapes.
        embed((FloatBuffer) input, (FloatBuffer) output, 160);
    }

    /** Face detector: outputs 0 (boxes) and 1 (scores). */
    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        if (model == null) {
            throw new IllegalStateException("The Interpreter has already been closed.");
        }
        // Only inputs[0], taken as a float array, and the FloatBuffers at output keys 0 and 1 are
        // used. Any other inputs or outputs are ignored, whereas the library reads and fills every
        // tensor the model defines.
        detect(((float[][][][]) inputs[0])[0], (FloatBuffer) outputs.get(0), (FloatBuffer) outputs.get(1));
    }

    public void close() {
        model = null;
    }

    // ---- detector ----

    // Strides 8 (2 anchors per cell) and 16 (three layers merged: 6 anchors per cell).
    private static final int[] LAYER_STRIDES = {8, 16};
    private static final int[] LAYER_ANCHORS = {2, 6};

    private static void detect(float[][][] img, FloatBuffer outBoxes, FloatBuffer outScores) {
        int h = img.length;
        int w = img[0].length;
        float[] lum = new float[w * h];
        boolean[] light = new boolean[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float[] p = img[y][x];
                float v = ((p[0] + p[1] + p[2]) / 3f + 1f) / 2f;
                v = Math.max(0f, Math.min(1f, v));
                lum[y * w + x] = v;
                light[y * w + x] = v > 0.5f;
            }
        }

        // Label the 4-connected light regions and take their bounding boxes.
        int[] label = new int[w * h];           // 0 = dark, else region id 1..
        List<int[]> boxes = new ArrayList<>();  // per region: minX, minY, maxX, maxY (inclusive)
        boxes.add(null);
        int[] queue = new int[w * h];
        for (int start = 0; start < w * h; start++) {
            if (!light[start] || label[start] != 0) continue;
            int id = boxes.size();
            int[] box = {w, h, -1, -1};
            int head = 0, tail = 0;
            queue[tail++] = start;
            label[start] = id;
            while (head < tail) {
                int p = queue[head++];
                int px = p % w, py = p / w;
                box[0] = Math.min(box[0], px);
                box[1] = Math.min(box[1], py);
                box[2] = Math.max(box[2], px);
                box[3] = Math.max(box[3], py);
                int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1,
                        py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
                for (int q : next) {
                    if (q >= 0 && light[q] && label[q] == 0) {
                        label[q] = id;
                        queue[tail++] = q;
                    }
                }
            }
            boxes.add(box);
        }

        outBoxes.clear();
        outScores.clear();
        for (int l = 0; l < LAYER_STRIDES.length; l++) {
            int s = LAYER_STRIDES[l];
            int gh = (h + s - 1) / s, gw = (w + s - 1) / s;
            for (int gy = 0; gy < gh; gy++) {
                for (int gx = 0; gx < gw; gx++) {
                    float cx = (gx + 0.5f) / gw * w;
                    float cy = (gy + 0.5f) / gh * h;
                    // Window one stride either side of the anchor centre.
                    int x0 = Math.max(0, Math.round(cx - s)), x1 = Math.min(w, Math.round(cx + s));
                    int y0 = Math.max(0, Math.round(cy - s)), y1 = Math.min(h, Math.round(cy + s));
                    int count = 0, lit = 0, nearest = 0;
                    float sum = 0f, best = Float.MAX_VALUE;
                    for (int y = y0; y < y1; y++) {
                        for (int x = x0; x < x1; x++) {
                            int p = y * w + x;
                            count++;
                            sum += lum[p];
                            if (light[p]) {
                                lit++;
                                float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
                                float d = dx * dx + dy * dy;
                                if (d < best) {
                                    best = d;
                                    nearest = label[p];
                                }
                            }
                        }
                    }
                    float frac = count > 0 ? (float) lit / count : 0f;
                    float mean = count > 0 ? sum / count : 0f;
                    float logit = 8f * frac + 4f * mean - 6f;   // -6 (all black) .. +6 (all white)

                    float bcx = cx, bcy = cy, bw = 2f * s, bh = 2f * s;
                    if (nearest > 0) {
                        int[] box = boxes.get(nearest);
                        bcx = (box[0] + box[2] + 1) / 2f;
                        bcy = (box[1] + box[3] + 1) / 2f;
                        bw = box[2] - box[0] + 1;
                        bh = box[3] - box[1] + 1;
                    }
                    for (int a = 0; a < LAYER_ANCHORS[l]; a++) {
                        outScores.put(logit);
                        outBoxes.put(bcx - cx).put(bcy - cy).put(bw).put(bh).put(new float[12]);
                    }
                }
            }
        }
    }

    // ---- embedder ----

    /** 16x16 cells; per cell: mean brightness, then mean absolute difference to right/lower pixel. */
    private static void embed(FloatBuffer in, FloatBuffer out, int size) {
        float[] lum = new float[size * size];
        for (int p = 0; p < lum.length; p++) {
            lum[p] = (in.get(p * 3) + in.get(p * 3 + 1) + in.get(p * 3 + 2)) / 3f;
        }
        int cell = size / 16;
        out.clear();
        for (int cy = 0; cy < 16; cy++) {
            for (int cx = 0; cx < 16; cx++) {
                float sum = 0f, diff = 0f;
                for (int y = cy * cell; y < (cy + 1) * cell; y++) {
                    for (int x = cx * cell; x < (cx + 1) * cell; x++) {
                        float v = lum[y * size + x];
                        sum += v;
                        if (x + 1 < size) diff += Math.abs(lum[y * size + x + 1] - v);
                        if (y + 1 < size) diff += Math.abs(lum[(y + 1) * size + x] - v);
                    }
                }
                out.put(sum / (cell * cell)).put(diff / (cell * cell));
            }
        }
    }
}
