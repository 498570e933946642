package app.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.ByteBuffer;

/**
 * Base of the camera screens. Each camera frame's YUV planes are copied into yuvBytes, converted
 * by YuvToRgbTask into rgbBytes, released by FrameReleaseTask, and scaled into cropBitmap, the
 * cropSize x cropSize picture the face detector reads; the subclass then gets it in onFrame.
 */
public abstract class FrameProcessor extends AppCompatActivity implements ImageReader.OnImageAvailableListener {

    /** The detector's input size. */
    public static final int cropSize = 128;

    public final byte[][] yuvBytes = new byte[3][];
    public int[] rgbBytes;
    public int previewWidth;
    public int previewHeight;
    public int yRowStride;
    public boolean isProcessingFrame = false;
    public Bitmap rgbFrameBitmap;
    public Bitmap cropBitmap;
    public int cropWidth = cropSize;
    public int cropHeight = cropSize;
    public Matrix frameToCrop;
    public Matrix cropToFrame;
    public CameraHost cameraHost;

    /** Called with the cropped frame in cropBitmap, on the camera's background thread. */
    public abstract void onFrame();

    public void startCamera() {
        cameraHost = new CameraHost(new ProcessorRef(this));
        cameraHost.open();
    }

    public void onPreviewSizeChosen(Size size) {
        previewWidth = size.getWidth();
        previewHeight = size.getHeight();
        rgbBytes = new int[previewWidth * previewHeight];
        rgbFrameBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
        cropBitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        frameToCrop = new Matrix();
        frameToCrop.setScale((float) cropWidth / previewWidth, (float) cropHeight / previewHeight);
        cropToFrame = new Matrix();
        frameToCrop.invert(cropToFrame);
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireNextImage();
        if (image == null) return;
        if (isProcessingFrame) {
            image.close();
            return;
        }
        isProcessingFrame = true;
        Image.Plane[] planes = image.getPlanes();
        for (int i = 0; i < planes.length; ++i) {
            ByteBuffer buffer = planes[i].getBuffer();
            if (yuvBytes[i] == null || yuvBytes[i].length != buffer.capacity()) {
                yuvBytes[i] = new byte[buffer.capacity()];
            }
            buffer.get(yuvBytes[i]);
        }
        yRowStride = planes[0].getRowStride();
        new YuvToRgbTask(this, planes[1].getRowStride(), planes[1].getPixelStride()).run();
        new FrameReleaseTask(this, image).run();
        rgbFrameBitmap.setPixels(rgbBytes, 0, previewWidth, 0, 0, previewWidth, previewHeight);
        new Canvas(cropBitmap).drawBitmap(rgbFrameBitmap, frameToCrop, null);
        onFrame();
    }

    /** The crop's pixels, row by row. */
    public int[] readPixels() {
        int[] pixels = new int[cropWidth * cropHeight];
        cropBitmap.getPixels(pixels, 0, cropWidth, 0, 0, cropWidth, cropHeight);
        return pixels;
    }

    /** Runs the task on the camera's background thread, or here when there is none. */
    public void runInBackground(Runnable task) {
        if (cameraHost != null && cameraHost.backgroundHandler != null) {
            cameraHost.backgroundHandler.post(task);
        } else {
            task.run();
        }
    }

    @Override
    public void onDestroy() {
        if (cameraHost != null) cameraHost.close();
        super.onDestroy();
    }
}
