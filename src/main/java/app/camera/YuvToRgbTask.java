package app.camera;

import com.valvitro.snoopdetector.env.ImageUtils;

/**
 * Converts the owner's YUV 420 planes into ARGB pixels in rgbBytes. It uses the native routine
 * when available, otherwise the Java loop.
 */
public final class YuvToRgbTask implements Runnable {
    public final FrameProcessor owner;
    public final int uvRowStride;
    public final int uvPixelStride;

    public YuvToRgbTask(FrameProcessor owner, int uvRowStride, int uvPixelStride) {
        this.owner = owner;
        this.uvRowStride = uvRowStride;
        this.uvPixelStride = uvPixelStride;
    }

    @Override
    public final void run() {
        final byte[][] yuvBytes = this.owner.yuvBytes;
        final byte[] yData = yuvBytes[0];
        final byte[] uData = yuvBytes[1];
        final byte[] vData = yuvBytes[2];
        final int width = this.owner.previewWidth;
        final int height = this.owner.previewHeight;
        final int yRowStride = this.owner.yRowStride;
        final int[] output = this.owner.rgbBytes;

        if (ImageUtils.useNativeConversion) {
            try {
                ImageUtils.convertYUV420ToARGB8888(yData, uData, vData, output, width, height, yRowStride,
                        this.uvRowStride, this.uvPixelStride, false);
                return;
            } catch (UnsatisfiedLinkError e) {
                ImageUtils.LOGGER.warn(
                        "Native YUV420 -> RGB implementation not found, falling back to Java implementation");
                // After the first link error the flag is cleared, so later frames go straight to
                // the Java loop.
                ImageUtils.useNativeConversion = false;
            }
        }

        // Java fallback: fixed-point YUV -> ARGB conversion, values clamped to 18 bits
        int outputIndex = 0;
        for (int row = 0; row < height; row++) {
            final int yRowStart = yRowStride * row;
            // Chroma is subsampled 2x2: rows 0 and 1 share one UV row, and columns 0 and 1 share
            // one UV sample.
            final int uvRowStart = (row >> 1) * this.uvRowStride;
            for (int col = 0; col < width; col++) {
                final int uvOffset = (col >> 1) * this.uvPixelStride + uvRowStart;
                // Luma below 16 is treated as 0, so black never yields negative components.
                int y = (yData[yRowStart + col] & 0xff) - 16;
                if (y < 0) {
                    y = 0;
                }
                final int u = (uData[uvOffset] & 0xff) - 128;
                final int v = (vData[uvOffset] & 0xff) - 128;
                final int y1192 = y * 1192;
                int r = v * 1634 + y1192;
                int g = y1192 - v * 833 - u * 400;
                int b = u * 2066 + y1192;
                // The clamp range is 0 to 262143 (2^18 - 1).
                if (r > 262143) {
                    r = 262143;
                } else if (r < 0) {
                    r = 0;
                }
                if (g > 262143) {
                    g = 262143;
                } else if (g < 0) {
                    g = 0;
                }
                if (b > 262143) {
                    b = 262143;
                } else if (b < 0) {
                    b = 0;
                }
                // Each channel keeps bits 10-17 of its clamped value. For example, r = 262143
                // gives red 0xff, and alpha is always 0xff.
                output[outputIndex++] = r << 6 & 0xff0000 | 0xff000000 | g >> 2 & 0xff00 | b >> 10 & 0xff;
            }
        }
    }
}
