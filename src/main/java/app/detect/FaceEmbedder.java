package app.detect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.tensorflow.lite.Interpreter;

import java.nio.FloatBuffer;

/**
 * Turns a face into its 512-float embedding: the face's rectangle of the picture is scaled to
 * 160x160 and run through the embedding model.
 */
public class FaceEmbedder {

    public Interpreter interpreter;
    public int[] intValues;
    public float[] floatValues;
    public FloatBuffer imgData;
    public FloatBuffer embeddings;
    public Bitmap scaledBitmap;

    /**
     * An empty rect (no face found) is used as is: nothing is drawn and the embedding is that of a
     * black picture. The returned buffer is shared by every call and reads from position 0.
     */
    public FloatBuffer embed(Bitmap bitmap, Rect rect) {
        scaledBitmap.eraseColor(Color.BLACK);
        new Canvas(scaledBitmap).drawBitmap(bitmap, rect, new Rect(0, 0, 160, 160), null);
        scaledBitmap.getPixels(intValues, 0, 160, 0, 0, 160, 160);
        // Each channel from 0..255 to -1..1
        for (int i = 0; i < intValues.length; ++i) {
            final int pixel = intValues[i];
            floatValues[i * 3] = ((pixel >> 16) & 0xFF) / 127.5f - 1.0f;
            floatValues[i * 3 + 1] = ((pixel >> 8) & 0xFF) / 127.5f - 1.0f;
            floatValues[i * 3 + 2] = (pixel & 0xFF) / 127.5f - 1.0f;
        }
        imgData.rewind();
        imgData.put(floatValues);
        imgData.rewind();
        embeddings.rewind();
        interpreter.run(imgData, embeddings);
        embeddings.rewind();
        return embeddings;
    }
}
