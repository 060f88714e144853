package app.camera;

import androidx.camera.camera2.internal.x0_2;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.AdapterCameraInfo;
import androidx.camera.core.impl.x_2;

public final class Camera2CameraInfoHelper {
    private x0_2 camera2Impl;

    public Camera2CameraInfoHelper(x0_2 camera2Impl) {
        this.camera2Impl = camera2Impl;
    }

    /**
     * Returns the helper held by the x0_2 implementation. A CameraInfo backed by any other
     * implementation is passed to h_2.b with the message below, before any cast to x0_2.
     */
    public static Camera2CameraInfoHelper fromCameraInfo(CameraInfo cameraInfo) {
        x_2 implementation = ((x_2) cameraInfo).getImplementation();
        androidx.core.util.h_2.b(implementation instanceof x0_2,
                "CameraInfo doesn't contain Camera2 implementation.");
        Camera2CameraInfoHelper camera2Helper = ((x0_2) implementation).w();
        if (cameraInfo instanceof AdapterCameraInfo) {
            AdapterCameraInfo adapterCameraInfo = (AdapterCameraInfo) cameraInfo;
            adapterCameraInfo.y();
        }
        return camera2Helper;
    }

    /**
     * Delegates to the wrapped x0_2. There is no null check, so a helper built with null throws
     * here.
     */
    public String getCameraId() {
        return camera2Impl.e();
    }

}
