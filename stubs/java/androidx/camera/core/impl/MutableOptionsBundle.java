package androidx.camera.core.impl;

/** Stand-in for CameraX (not usable in this build): an options bundle that takes options. */
public final class MutableOptionsBundle extends OptionsBundle implements MutableConfig {
    private MutableOptionsBundle() {
    }

    public static MutableOptionsBundle create() {
        return new MutableOptionsBundle();
    }

    @Override
    public <T> void insertOption(Option<T> opt, OptionPriority priority, T value) {
        Entry old = options.get(opt);
        if (old == null || priority.compareTo(old.priority) <= 0) options.put(opt, new Entry(priority, value));
    }
}
