/*
 * Registers one front-facing camera with Robolectric's CameraManager shadow, and builds synthetic
 * YUV frames for FakeFrameImageReader. add() must run before a camera screen opens. The stream map
 * offers only 640x480, so any size the app selects is that one, and frames passed to pushFrame
 * should use WIDTH and HEIGHT.
 */
package com.valvitro.snoopdetector.testing;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The device's front camera for tests: Robolectric's camera with a 640x480 stream map. */
public final class FrontCamera {

    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    public static void add() {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(front);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        // HAL formats 0x21 BLOB (JPEG), 0x23 YCbCr_420_888, 0x22 implementation-defined
        StreamConfiguration[] configurations = {
                new StreamConfiguration(0x21, WIDTH, HEIGHT, false),
                new StreamConfiguration(0x23, WIDTH, HEIGHT, false),
                new StreamConfiguration(0x22, WIDTH, HEIGHT, false)};
        // The minimum-frame and stall duration arrays are empty, and the remaining optional
        // configuration lists are null.
        StreamConfigurationDuration[] none = new StreamConfigurationDuration[0];
        StreamConfigurationMap map = new StreamConfigurationMap(configurations, none, none,
                null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, false);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map);
        // The camera is registered under id "1".
        shadowOf(manager).addCamera("1", front);
    }

    /**
     * A YUV_420_888 frame (planar, chroma halved both ways): dark grey everywhere but a white
     * rectangle [left, top, right, bottom) when right > left.
     */
    public static Image.Plane[] yuvFrame(int width, int height, int left, int top, int right, int bottom) {
        // The Y plane has one byte per pixel with row stride equal to width: 640x480 gives 307200
        // bytes.
        byte[] y = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                boolean light = col >= left && col < right && row >= top && row < bottom;
                // 235 is stored as a signed byte (-21) and reads back as 235 when treated as
                // unsigned; 20 is the dark background.
                y[row * width + col] = (byte) (light ? 235 : 20);
            }
        }
        // Chroma is halved in both directions, so 640x480 gives 320x240 = 76800 bytes. Filling
        // with 128 leaves every pixel without colour.
        byte[] chroma = new byte[(width / 2) * (height / 2)];
        java.util.Arrays.fill(chroma, (byte) 128);
        // U and V share one source array, but plane() clones each, so their buffers are
        // independent.
        return new Image.Plane[] {
                FakeFrameImageReader.plane(y, width, 1),
                FakeFrameImageReader.plane(chroma, width / 2, 1),
                FakeFrameImageReader.plane(chroma, width / 2, 1)};
    }
}
