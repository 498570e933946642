package app.camera;

import android.app.Activity;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

/**
 * Handles the outcome of configuring a capture session: reports failure with a toast, or starts
 * the repeating preview on success.
 */
public class CameraSessionCallback extends CameraCaptureSession.StateCallback {

    public final CameraHost controller;

    public CameraSessionCallback(CameraHost controller) {
        this.controller = controller;
    }

    @Override
    public void onConfigureFailed(final CameraCaptureSession cameraCaptureSession) {
        final Activity activity = controller.getActivity();
        // The host may no longer be attached to an activity by the time this callback runs.
        if (null != activity) {
            // The toast is posted with runOnUiThread, so it is shown on the UI thread.
            activity.runOnUiThread(new ToastRunnable(activity, "Failed"));
        }
    }

    @Override
    public void onConfigured(final CameraCaptureSession cameraCaptureSession) {
        // The camera is already closed
        if (null == controller.cameraDevice) {
            return;
        }
        // When the session is ready, we start displaying the preview.
        controller.captureSession = cameraCaptureSession;
        try {
            controller.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Auto flash is on.
            controller.previewRequestBuilder
                    .set(
                            CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            // With this flag set, the autofocus and flash modes are still set, but no preview
            // request is built or started.
            if (CameraHost.skipRepeating) {
                return;
            }
            controller.previewRequest = controller.previewRequestBuilder.build();
            controller.captureSession.setRepeatingRequest(
                    controller.previewRequest, controller.captureCallback,
                    controller.backgroundHandler);
        } catch (final CameraAccessException ex) {
            // Access errors are only logged, so the preview simply does not start.
            CameraHost.logger.error(ex, "Exception!");
        }
    }

}
