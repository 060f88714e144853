package androidx.camera.core.impl;

import java.util.Set;

/** Stand-in for CameraX (not usable in this build): options, each with an id, a value and a priority. */
public interface Config {
    /** A key of a config, known by its id. */
    final class Option<T> {
        private final String id;
        private final Class<?> valueClass;

        private Option(String id, Class<?> valueClass) {
            this.id = id;
            this.valueClass = valueClass;
        }

        public static <T> Option<T> create(String id, Class<?> valueClass) {
            return new Option<>(id, valueClass);
        }

        public String getId() {
            return id;
        }

        public Class<?> getValueClass() {
            return valueClass;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Option && ((Option<?>) o).id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /** Strongest first: a value set at a stronger priority is not replaced by a weaker one. */
    enum OptionPriority {
        ALWAYS_OVERRIDE, REQUIRED, OPTIONAL
    }

    interface OptionMatcher {
        /** Returns false to stop the search. */
        @SuppressWarnings("rawtypes")
        boolean onOptionMatched(Option option);
    }

    /** The option's value; IllegalArgumentException when the config lacks it. */
    <T> T retrieveOption(Option<T> id);

    OptionPriority getOptionPriority(Option<?> opt);

    /** Hands the matcher each option whose id starts with idSearchString, in id order. */
    void findOptions(String idSearchString, OptionMatcher matcher);

    Set<Option<?>> listOptions();
}
