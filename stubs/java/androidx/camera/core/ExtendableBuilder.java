package androidx.camera.core;

import androidx.camera.core.impl.MutableConfig;

/** Stand-in for CameraX (not usable in this build): a builder over a mutable config. */
public interface ExtendableBuilder<T> {
    MutableConfig getMutableConfig();

    T build();
}
