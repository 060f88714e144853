package androidx.camera.camera2.internal;

import androidx.camera.core.impl.CameraInfoInternal;

import app.camera.Camera2CameraInfoHelper;

/** Stand-in for CameraX (not usable in this build): the Camera2 info of the camera with an id. */
public class Camera2CameraInfoImpl implements CameraInfoInternal {
    private final String cameraId;
    private final Camera2CameraInfoHelper camera2CameraInfo;

    public Camera2CameraInfoImpl(String cameraId) {
        this.cameraId = cameraId;
        this.camera2CameraInfo = new Camera2CameraInfoHelper(this);
    }

    public String getCameraId() {
        return cameraId;
    }

    public Camera2CameraInfoHelper getCamera2CameraInfo() {
        return camera2CameraInfo;
    }
}
