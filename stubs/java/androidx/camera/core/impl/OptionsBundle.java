package androidx.camera.core.impl;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Stand-in for CameraX (not usable in this build): a config kept in id order. */
public class OptionsBundle implements Config {
    static final class Entry {
        final OptionPriority priority;
        final Object value;

        Entry(OptionPriority priority, Object value) {
            this.priority = priority;
            this.value = value;
        }
    }

    /**
     * Each option holds a single Entry here, so only one priority and value per option survive;
     * CameraX's OptionsBundle keeps a separate value for each priority an option was set at.
     */
    final TreeMap<Option<?>, Entry> options = new TreeMap<>(Comparator.comparing(Option::getId));

    OptionsBundle() {
    }

    /** A copy of the config's options, values and priorities. */
    public static OptionsBundle from(Config config) {
        OptionsBundle bundle = new OptionsBundle();
        for (Option<?> option : config.listOptions()) {
            bundle.options.put(option, new Entry(config.getOptionPriority(option), config.retrieveOption(option)));
        }
        return bundle;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T retrieveOption(Option<T> id) {
        return (T) entry(id).value;
    }

    @Override
    public OptionPriority getOptionPriority(Option<?> opt) {
        return entry(opt).priority;
    }

    private Entry entry(Option<?> option) {
        Entry entry = options.get(option);
        if (entry == null) throw new IllegalArgumentException("Option does not exist: " + option.getId());
        return entry;
    }

    @Override
    public void findOptions(String idSearchString, OptionMatcher matcher) {
        for (Map.Entry<Option<?>, Entry> e : options.tailMap(Option.create(idSearchString, Void.class)).entrySet()) {
            if (!e.getKey().getId().startsWith(idSearchString) || !matcher.onOptionMatched(e.getKey())) break;
        }
    }

    @Override
    public Set<Option<?>> listOptions() {
        return Collections.unmodifiableSet(options.keySet());
    }
}
