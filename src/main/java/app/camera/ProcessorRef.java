package app.camera;

/**
 * Keeps a reference to the frame processor and declares no methods of its own.
 */
public final class ProcessorRef implements CameraHost.FrameListener {
    public final FrameProcessor owner;

    public ProcessorRef(FrameProcessor owner) {
        this.owner = owner;
    }
}
