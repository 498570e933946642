package app.camera;

import android.media.Image;

/**
 * Releases a processed frame and lets the owner accept the next one.
 */
public final class FrameReleaseTask implements Runnable {
    public final FrameProcessor owner;
    public final Image image;

    public FrameReleaseTask(FrameProcessor owner, Image image) {
        this.owner = owner;
        this.image = image;
    }

    @Override
    public final void run() {
        // The image is closed before the flag is cleared, so a new frame is taken only after this
        // one is released.
        this.image.close();
        this.owner.isProcessingFrame = false;
    }
}
