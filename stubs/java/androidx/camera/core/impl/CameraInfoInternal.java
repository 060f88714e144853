package androidx.camera.core.impl;

import androidx.camera.core.CameraInfo;

/** Stand-in for CameraX (not usable in this build): a camera's info and the one that implements it. */
public interface CameraInfoInternal extends CameraInfo {
    default CameraInfoInternal getImplementation() {
        return this;
    }
}
