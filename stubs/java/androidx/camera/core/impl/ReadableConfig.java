package androidx.camera.core.impl;

/** Stand-in for CameraX (not usable in this build): an object that reads from a config. */
public interface ReadableConfig {
    Config getConfig();
}
