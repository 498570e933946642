/*
 * Loads the native library once, when the class is first used, and declares the native YUV to ARGB
 * conversion. A missing library only logs a warning, and calling the native method then fails with
 * UnsatisfiedLinkError.
 */
package com.valvitro.snoopdetector.env;

import app.log.TagLogger;

/**
 * Image conversions. The YUV to ARGB conversion is native; YuvToRgbTask falls back to its Java
 * loop and clears useNativeConversion when the native library is missing.
 */
public final class ImageUtils {

    public static final TagLogger LOGGER = new TagLogger();

    /**
     * A public, mutable flag shared by every caller. It starts true even when the library failed
     * to load.
     */
    public static boolean useNativeConversion = true;

    static {
        try {
            System.loadLibrary("tensorflow_demo");
        } catch (UnsatisfiedLinkError e) {
            LOGGER.warn("Native library not found, native RGB -> YUV conversion may be unavailable.");
        }
    }

    public static native void convertYUV420ToARGB8888(byte[] y, byte[] u, byte[] v, int[] output,
            int width, int height, int yRowStride, int uvRowStride, int uvPixelStride, boolean halfSize);
}
