/*
 * Stand-in for TensorFlow Lite's Interpreter (org.tensorflow.lite), which is not to be had here:
 * its native runtime only comes in Android builds, and the two models are not available either.
 * The model buffer is kept but never read. Every output is computed in plain Java from the input:
 *
 *  - Face detector call (input float[1][H][W][3] with channels in [-1,1]; two outputs of 16n and
 *    n floats, n = 896 for a 128x128 input): anchors as the app lays them out (stride 8: 2 per
 *    cell; strides 16,16,16 merged: 6 per cell). A pixel is "light" when its mean channel,
 *    mapped to [0,1], is above 0.5. For each anchor, the logit comes from the light fraction and
 *    mean brightness in a window one stride either side of the anchor centre (-6 all dark, +6 all
 *    white). The box is the bounding box of the connected light region nearest the anchor centre
 *    in that window, written as (centre offset from the anchor, width, height) in input pixels;
 *    floats 4..15 are six keypoints (light-pixel centroids of a 2x3 split of that box, also as
 *    offsets from the anchor).
 *  - Face embedder call (76800 input floats = 160x160 RGB, 512 output floats): a 16x16 grid of
 *    10x10 cells; per cell, its mean brightness and its mean absolute pixel-to-pixel difference.
 *  - Any other shapes: each output float is the mean of one equal slice of all inputs.
 *
 * Outputs may be FloatBuffer, ByteBuffer (floats in the buffer's byte order) or float arrays.
 * Buffers are written from position 0 with relative puts, so their position is left just after
 * the last value written and their limit at the capacity (as the real library leaves them): the
 * caller may flip() or rewind() and then read, or read with absolute get(i).
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Interpreter {

    private ByteBuffer model;

    public Interpreter(ByteBuffer model) {
        if (model == null) {
            throw new IllegalArgumentException("Model ByteBuffer is null.");
        }
        this.model = model;
    }

    public void run(Object input, Object output) {
        Map<Integer, Object> outputs = new HashMap<>();
        outputs.put(0, output);
        runForMultipleInputsOutputs(new Object[]{input}, outputs);
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        if (model == null) {
            throw new IllegalStateException("The Interpreter has already been closed.");
        }
        if (inputs == null || inputs.length == 0 || inputs[0] == null) {
            throw new IllegalArgumentException("Inputs should not be null or empty.");
        }
        if (outputs == null || outputs.isEmpty()) {
            throw new IllegalArgumentException("Outputs should not be null or empty.");
        }

        // Face detector: a 4-D image input and two outputs of 16n and n floats.
        if (outputs.size() == 2 && inputs[0] instanceof float[][][][]) {
            float[][][][] image = (float[][][][]) inputs[0];
            Object a = outputs.get(0);
            Object b = outputs.get(1);
            if (a != null && b != null && image.length > 0 && image[0].length > 0
                    && image[0][0].length > 0 && image[0][0][0].length == 3) {
                int h = image[0].length;
                int w = image[0][0].length;
                int na = size(a);
                int nb = size(b);
                int anchors = anchorCount(w, h);
                if (na == 16 * nb && nb == anchors) {
                    float[][] result = detect(image[0], w, h);
                    write(a, result[0]);
                    write(b, result[1]);
                    return;
                }
                if (nb == 16 * na && na == anchors) {
                    float[][] result = detect(image[0], w, h);
                    write(b, result[0]);
                    write(a, result[1]);
                    return;
                }
            }
        }

        List<Float> all = new ArrayList<>();
        for (Object input : inputs) {
            flatten(input, all);
        }
        float[] in = new float[all.size()];
        for (int i = 0; i < in.length; i++) {
            in[i] = all.get(i);
        }

        // Face embedder: one 160x160x3 input and one 512-float output.
        if (outputs.size() == 1 && inputs.length == 1 && in.length == 160 * 160 * 3) {
            Object out = outputs.values().iterator().next();
            if (out != null && size(out) == 512) {
                write(out, embed(in, 160));
                return;
            }
        }

        for (Object out : outputs.values()) {
            if (out != null) {
                write(out, slices(in, size(out)));
            }
        }
    }

    public void close() {
        model = null;
    }

    // ---- detector ----

    // Strides 8 (2 anchors per cell) and 16 (three layers merged: 6 anchors per cell).
    private static final int[] LAYER_STRIDES = {8, 16};
    private static final int[] LAYER_ANCHORS = {2, 6};

    private static int anchorCount(int w, int h) {
        int n = 0;
        for (int l = 0; l < LAYER_STRIDES.length; l++) {
            int s = LAYER_STRIDES[l];
            n += ((h + s - 1) / s) * ((w + s - 1) / s) * LAYER_ANCHORS[l];
        }
        return n;
    }

    /** Returns {boxes (16 per anchor), logits (1 per anchor)}. */
    private static float[][] detect(float[][][] img, int w, int h) {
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

        // Keypoints: light-pixel centroids of each region's box split into 2 columns x 3 rows.
        int regions = boxes.size();
        float[] kx = new float[regions * 6], ky = new float[regions * 6];
        int[] kn = new int[regions * 6];
        for (int p = 0; p < w * h; p++) {
            int id = label[p];
            if (id == 0) continue;
            int[] box = boxes.get(id);
            int px = p % w, py = p / w;
            int col = 2 * (px - box[0]) / (box[2] - box[0] + 1);
            int row = 3 * (py - box[1]) / (box[3] - box[1] + 1);
            int k = id * 6 + row * 2 + col;
            kx[k] += px + 0.5f;
            ky[k] += py + 0.5f;
            kn[k]++;
        }

        int n = anchorCount(w, h);
        float[] outBoxes = new float[n * 16];
        float[] outScores = new float[n];
        int i = 0;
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
                    int[] box = nearest > 0 ? boxes.get(nearest) : null;
                    if (box != null) {
                        bcx = (box[0] + box[2] + 1) / 2f;
                        bcy = (box[1] + box[3] + 1) / 2f;
                        bw = box[2] - box[0] + 1;
                        bh = box[3] - box[1] + 1;
                    }
                    for (int a = 0; a < LAYER_ANCHORS[l]; a++, i++) {
                        outScores[i] = logit;
                        int o = i * 16;
                        outBoxes[o] = bcx - cx;
                        outBoxes[o + 1] = bcy - cy;
                        outBoxes[o + 2] = bw;
                        outBoxes[o + 3] = bh;
                        for (int k = 0; k < 6; k++) {
                            float px = bcx, py = bcy;
                            if (box != null) {
                                int kk = nearest * 6 + k;
                                // Cell centre when the cell has no light pixel.
                                px = kn[kk] > 0 ? kx[kk] / kn[kk] : box[0] + bw * (k % 2 * 2 + 1) / 4f;
                                py = kn[kk] > 0 ? ky[kk] / kn[kk] : box[1] + bh * (k / 2 * 2 + 1) / 6f;
                            }
                            outBoxes[o + 4 + 2 * k] = px - cx;
                            outBoxes[o + 5 + 2 * k] = py - cy;
                        }
                    }
                }
            }
        }
        return new float[][]{outBoxes, outScores};
    }

    // ---- embedder ----

    /** 16x16 cells; per cell: mean brightness, then mean absolute difference to right/lower pixel. */
    private static float[] embed(float[] in, int size) {
        float[] lum = new float[size * size];
        for (int p = 0; p < lum.length; p++) {
            lum[p] = (in[p * 3] + in[p * 3 + 1] + in[p * 3 + 2]) / 3f;
        }
        int cell = size / 16;
        float[] out = new float[512];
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
                int k = (cy * 16 + cx) * 2;
                out[k] = sum / (cell * cell);
                out[k + 1] = diff / (cell * cell);
            }
        }
        return out;
    }

    // ---- generic ----

    /** Output j is the mean of the j-th of n equal slices of the input (repeating a short input). */
    private static float[] slices(float[] in, int n) {
        float[] out = new float[n];
        if (in.length == 0) return out;
        for (int j = 0; j < n; j++) {
            int start = (int) ((long) j * in.length / n);
            int end = Math.max(start + 1, (int) ((long) (j + 1) * in.length / n));
            float sum = 0f;
            for (int k = start; k < end; k++) sum += in[k % in.length];
            out[j] = sum / (end - start);
        }
        return out;
    }

    // ---- tensors ----

    private static int size(Object o) {
        if (o instanceof FloatBuffer) return ((FloatBuffer) o).capacity();
        if (o instanceof ByteBuffer) return ((ByteBuffer) o).capacity() / 4;
        if (o instanceof float[]) return ((float[]) o).length;
        if (o instanceof Object[]) {
            int n = 0;
            for (Object e : (Object[]) o) n += size(e);
            return n;
        }
        return 0;
    }

    /** Reads floats 0..limit of a buffer (whatever its position), or all of an array. */
    private static void flatten(Object o, List<Float> out) {
        if (o instanceof FloatBuffer) {
            FloatBuffer fb = (FloatBuffer) o;
            for (int i = 0; i < fb.limit(); i++) out.add(fb.get(i));
        } else if (o instanceof ByteBuffer) {
            ByteBuffer bb = (ByteBuffer) o;
            for (int i = 0; i + 4 <= bb.limit(); i += 4) out.add(bb.getFloat(i));
        } else if (o instanceof float[]) {
            for (float v : (float[]) o) out.add(v);
        } else if (o instanceof Object[]) {
            for (Object e : (Object[]) o) flatten(e, out);
        } else if (o != null) {
            throw new IllegalArgumentException("Unsupported tensor type: " + o.getClass().getName());
        }
    }

    /** Writes from position 0 with relative puts; the position is left after the last value. */
    private static void write(Object o, float[] values) {
        if (o instanceof FloatBuffer) {
            FloatBuffer fb = (FloatBuffer) o;
            fb.clear();
            fb.put(values, 0, Math.min(values.length, fb.capacity()));
        } else if (o instanceof ByteBuffer) {
            ByteBuffer bb = (ByteBuffer) o;
            bb.clear();
            for (int i = 0; i < values.length && bb.remaining() >= 4; i++) bb.putFloat(values[i]);
        } else {
            fill(o, values, 0);
        }
    }

    private static int fill(Object o, float[] values, int at) {
        if (o instanceof float[]) {
            float[] a = (float[]) o;
            int n = Math.max(0, Math.min(a.length, values.length - at));
            System.arraycopy(values, at, a, 0, n);
            return at + a.length;
        }
        if (o instanceof Object[]) {
            for (Object e : (Object[]) o) at = fill(e, values, at);
            return at;
        }
        throw new IllegalArgumentException("Unsupported tensor type: "
                + (o == null ? "null" : o.getClass().getName()));
    }
}
