// Stand-in for the host: NeoForge's ModConfigSpec, holding values in memory and saving them as TOML with night-config.
package net.neoforged.neoforge.common;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    /** Comments of values and tables, by dotted path. */
    private final Map<String, String> comments;
    private Path file;
    private volatile boolean loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values, Map<String, String> comments) {
        this.values = values;
        this.comments = comments;
        values.values().forEach(v -> v.spec = this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Called by the host when it loads the config: reads the file if it exists, else keeps defaults. */
    public synchronized void load(Path file) {
        this.file = file;
        values.values().forEach(ConfigValue::reset);
        // When there is no file, none is written here until save() runs; the host writes a file of
        // defaults when it loads a config that has none.
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                CommentedConfig config = new TomlParser().parse(reader);
                for (ConfigValue<?> v : values.values()) {
                    v.take(config, v.key);
                }
            } catch (Exception e) {
                System.err.println("Could not load config " + file + ", using defaults: " + e);
                values.values().forEach(ConfigValue::reset);
            }
        }
        loaded = true;
    }

    /** Writes every value to the spec's file as TOML; does nothing until a file has been set. */
    public synchronized void save() {
        if (file == null) {
            return;
        }
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        values.values().forEach(v -> config.set(v.key, v.toToml()));
        comments.forEach(config::setComment);
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            new TomlWriter().write(config, file.toFile(), WritingMode.REPLACE);
        } catch (Exception e) {
            System.err.println("Could not save config " + file + ": " + e);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<String, String> comments = new LinkedHashMap<>();
        private String comment;

        /** Sets the comment of the next define or push. */
        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            takeComment(String.join(".", path));
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private void takeComment(String key) {
            if (comment != null) {
                comments.put(key, comment);
                comment = null;
            }
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            value.key = path.isEmpty() ? name : String.join(".", path) + "." + name;
            if (values.putIfAbsent(value.key, value) != null) {
                throw new IllegalArgumentException("Duplicate config value " + value.key);
            }
            takeComment(value.key);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(name, new ConfigValue<>(defaultValue));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(name, new IntValue(def, min, max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(name, new DoubleValue(def, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(name, new EnumValue<>(defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(name, new ListValue<>(defaultValue, elementValidator));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values), new LinkedHashMap<>(comments));
        }
    }

    public static class ConfigValue<T> {
        final T defaultValue;
        volatile T value;
        ModConfigSpec spec;
        String key;

        ConfigValue(T defaultValue) {
            this.defaultValue = Objects.requireNonNull(defaultValue);
            this.value = defaultValue;
        }

        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Config value " + key + " read before its config was loaded");
            }
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T value) {
            this.value = Objects.requireNonNull(value, key);
        }

        /** Saves the whole owning spec. */
        public void save() {
            if (spec != null) {
                spec.save();
            }
        }

        /** Turns a raw TOML value into a T, or returns null when it is of the wrong type or fails the check. */
        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }

        Object toToml() {
            return value;
        }

        void reset() {
            value = defaultValue;
        }

        void take(CommentedConfig config, String key) {
            T converted = null;
            try {
                Object raw = config.get(key);
                converted = raw == null ? null : convert(raw);
            } catch (RuntimeException e) {
                // e.g. a plain value where a table should be: falls back to the default
            }
            // A missing, wrongly typed or refused value takes the default only in memory here; the
            // host corrects such values and writes the corrected file back.
            value = converted != null ? converted : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            boolean integral = raw instanceof Integer || raw instanceof Long;
            long n = integral ? ((Number) raw).longValue() : Long.MIN_VALUE;
            // A whole number outside min..max gives null and so the default here; the host's range
            // check clamps it to min or max instead.
            return integral && n >= min && n <= max ? (int) n : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            double d = raw instanceof Number n ? n.doubleValue() : Double.NaN;
            // A number outside min..max falls back to the default here, while the host's range
            // check clamps it to the nearer bound.
            return d >= min && d <= max ? d : null;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) {
            super(defaultValue);
        }

        @Override
        T convert(Object raw) {
            for (T constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                if (raw instanceof String s && constant.name().equalsIgnoreCase(s.trim())) {
                    return constant;
                }
            }
            return null;
        }

        @Override
        Object toToml() {
            return value.name();
        }
    }

    private static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;

        ListValue(List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            super(defaultValue);
            this.elementValidator = elementValidator;
        }

        /** Keeps the elements that pass the validator and drops the rest; a value that is no list is refused. */
        @Override
        @SuppressWarnings("unchecked")
        List<? extends T> convert(Object raw) {
            if (raw instanceof List<?> list) {
                return (List<? extends T>) list.stream().filter(elementValidator).toList();
            }
            return null;
        }

        @Override
        Object toToml() {
            return new ArrayList<>(value);
        }
    }
}
