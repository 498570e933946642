/*
 * Runs YuvToRgbTask on a hand-built 4x2 frame under Robolectric, where the native library is
 * absent. The test checks that the Java loop runs, that useNativeConversion is cleared, and that
 * the output pixels match.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.valvitro.snoopdetector.env.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YuvToRgbTaskTest {

    @Test
    public void knownFrameConvertsWithTheJavaLoop() {
        // An empty onFrame is enough, because only the frame buffers on the processor are used.
        FrameProcessor owner = new FrameProcessor() {
            @Override
            public void onFrame() {
            }
        };
        // 4x2 luma with row padding; chroma interleaved (pixel stride 2), one sample per 2x2 block
        owner.previewWidth = 4;
        owner.previewHeight = 2;
        owner.yRowStride = 6;
        owner.rgbBytes = new int[8];
        // Row two starts at index 6, so the 99 padding bytes must be skipped. They never show up
        // in the output. The left block has neutral chroma (128), so luma 16 gives black and 235
        // gives 0xFEFEFE. The right block's chroma sits at index 2 (U 0, V 255), which turns it
        // red.
        owner.yuvBytes[0] = new byte[] {16, (byte) 235, 81, (byte) 128, 99, 99, 0, 0, 0, 0, 99, 99};
        owner.yuvBytes[1] = new byte[] {(byte) 128, 0, 0, 0};
        owner.yuvBytes[2] = new byte[] {(byte) 128, 0, (byte) 255, 0};

        new YuvToRgbTask(owner, 4, 2).run();

        // The flag is static, so later code in the same JVM also sees it cleared.
        assertFalse(ImageUtils.useNativeConversion);
        assertArrayEquals(new int[] {
                0xFF000000, 0xFFFEFEFE, 0xFFFF1600, 0xFFFF4D00,
                0xFF000000, 0xFF000000, 0xFFCA0000, 0xFFCA0000}, owner.rgbBytes);
    }
}
