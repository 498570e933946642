package app.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;

import app.log.TagLogger;

import java.util.Collections;

/**
 * Opens the front camera through camera2 and runs a repeating preview session whose YUV_420_888
 * frames go from an ImageReader to the frame processor.
 */
public class CameraHost {

    /** What hands the host's frames on; ProcessorRef names the FrameProcessor that takes them. */
    public interface FrameListener {
    }

    public static final TagLogger logger = new TagLogger();

    /** Set to configure the session without starting the repeating preview request. */
    public static boolean skipRepeating = false;

    /** The preview size asked for; the nearest size the camera offers is taken. */
    public static final Size DESIRED_SIZE = new Size(640, 480);

    public final FrameProcessor processor;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder previewRequestBuilder;
    public CaptureRequest previewRequest;
    public final CameraCaptureSession.CaptureCallback captureCallback =
            new CameraCaptureSession.CaptureCallback() {
            };
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public ImageReader previewReader;
    public Size previewSize;

    public CameraHost(ProcessorRef frameListener) {
        this.processor = frameListener.owner;
    }

    public Activity getActivity() {
        return processor;
    }

    /**
     * Opens the first front-facing camera. Without one, or without the camera permission, no
     * frame ever arrives.
     */
    @SuppressLint("MissingPermission")
    public void open() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        CameraManager manager = (CameraManager) processor.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = frontCameraId(manager);
            if (cameraId == null) {
                logger.warn("No front camera");
                return;
            }
            previewSize = chooseSize(manager, cameraId, ImageFormat.YUV_420_888);
            processor.onPreviewSizeChosen(previewSize);
            previewReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                    ImageFormat.YUV_420_888, 2);
            previewReader.setOnImageAvailableListener(processor, backgroundHandler);
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            logger.error(e, "Cannot open the camera");
        }
    }

    /** The first front-facing camera, or null when there is none. */
    public static String frontCameraId(CameraManager manager) throws CameraAccessException {
        for (String cameraId : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) return cameraId;
        }
        return null;
    }

    /** The camera's output size in the given format nearest DESIRED_SIZE. */
    public static Size chooseSize(CameraManager manager, String cameraId, int format) throws CameraAccessException {
        StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] choices = map == null ? null : map.getOutputSizes(format);
        if (choices == null || choices.length == 0) return DESIRED_SIZE;
        Size best = choices[0];
        for (Size size : choices) {
            if (Math.abs(size.getWidth() * size.getHeight() - DESIRED_SIZE.getWidth() * DESIRED_SIZE.getHeight())
                    < Math.abs(best.getWidth() * best.getHeight() - DESIRED_SIZE.getWidth() * DESIRED_SIZE.getHeight())) {
                best = size;
            }
        }
        return best;
    }

    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            try {
                previewRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewRequestBuilder.addTarget(previewReader.getSurface());
                camera.createCaptureSession(Collections.singletonList(previewReader.getSurface()),
                        new CameraSessionCallback(CameraHost.this), backgroundHandler);
            } catch (CameraAccessException e) {
                logger.error(e, "Cannot start the preview");
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            logger.warn("Camera error %d", error);
        }
    };

    public void close() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (previewReader != null) {
            previewReader.close();
            previewReader = null;
        }
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }
}
