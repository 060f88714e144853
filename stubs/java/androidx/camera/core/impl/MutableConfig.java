package androidx.camera.core.impl;

/** Stand-in for CameraX (not usable in this build): a config that takes options. */
public interface MutableConfig extends Config {
    <T> void insertOption(Option<T> opt, OptionPriority priority, T value);
}
