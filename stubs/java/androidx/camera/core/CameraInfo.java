package androidx.camera.core;

/** Stand-in for CameraX (not usable in this build): the information of one camera. */
public interface CameraInfo {
}
