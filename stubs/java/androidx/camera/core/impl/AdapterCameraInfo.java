package androidx.camera.core.impl;

/**
 * Stand-in for CameraX (not usable in this build): a camera's info seen through an extension
 * mode, which wraps the camera's own info and the mode's session processor.
 */
public class AdapterCameraInfo implements CameraInfoInternal {
    private final CameraInfoInternal cameraInfo;
    private final Object sessionProcessor;

    public AdapterCameraInfo(CameraInfoInternal cameraInfo, Object sessionProcessor) {
        this.cameraInfo = cameraInfo;
        this.sessionProcessor = sessionProcessor;
    }

    @Override
    public CameraInfoInternal getImplementation() {
        return cameraInfo.getImplementation();
    }

    public Object getSessionProcessor() {
        return sessionProcessor;
    }
}
