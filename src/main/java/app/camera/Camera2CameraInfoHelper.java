package app.camera;

import androidx.camera.camera2.internal.Camera2CameraInfoImpl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.AdapterCameraInfo;
import androidx.camera.core.impl.CameraInfoInternal;

public final class Camera2CameraInfoHelper {
    private Camera2CameraInfoImpl camera2Impl;

    public Camera2CameraInfoHelper(Camera2CameraInfoImpl camera2Impl) {
        this.camera2Impl = camera2Impl;
    }

    /**
     * Returns the helper held by the Camera2CameraInfoImpl implementation. A CameraInfo backed by any other
     * implementation is passed to Preconditions.checkArgument with the message below, before any cast to Camera2CameraInfoImpl.
     */
    public static Camera2CameraInfoHelper fromCameraInfo(CameraInfo cameraInfo) {
        CameraInfoInternal implementation = ((CameraInfoInternal) cameraInfo).getImplementation();
        androidx.core.util.Preconditions.checkArgument(implementation instanceof Camera2CameraInfoImpl,
                "CameraInfo doesn't contain Camera2 implementation.");
        Camera2CameraInfoHelper camera2Helper = ((Camera2CameraInfoImpl) implementation).getCamera2CameraInfo();
        if (cameraInfo instanceof AdapterCameraInfo) {
            AdapterCameraInfo adapterCameraInfo = (AdapterCameraInfo) cameraInfo;
            adapterCameraInfo.getSessionProcessor();
        }
        return camera2Helper;
    }

    /**
     * Delegates to the wrapped Camera2CameraInfoImpl. There is no null check, so a helper built with null throws
     * here.
     */
    public String getCameraId() {
        return camera2Impl.getCameraId();
    }

}
