// Stand-in for Bukkit's FileConfiguration: a YAML file's top-level values, read and written with
// SnakeYAML, over defaults that a get falls back to.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values;
    private final Map<String, Object> defaults;

    public FileConfiguration(File file, InputStream defaults) {
        try (InputStream in = file.exists() ? new FileInputStream(file) : null; defaults) {
            // Malformed YAML throws here, unlike Bukkit's config loading, which logs the error and
            // goes on with no values.
            values = read(in);
            this.defaults = read(defaults);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, Object> read(InputStream in) {
        Map<String, Object> map = in == null ? null : new Yaml().load(in);
        return map == null ? new LinkedHashMap<>() : map;
    }

    public FileConfigurationOptions options() {
        return new FileConfigurationOptions();
    }

    public boolean contains(String path) {
        return contains(path, false);
    }

    public boolean contains(String path, boolean ignoreDefault) {
        return values.containsKey(path) || !ignoreDefault && defaults.containsKey(path);
    }

    public String getString(String path) {
        Object value = get(path, Object.class, null);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return (Boolean) get(path, Boolean.class, false);
    }

    public double getDouble(String path) {
        return ((Number) get(path, Number.class, 0)).doubleValue();
    }

    public void set(String path, Object value) {
        // Dotted paths stay single top-level keys here; Bukkit splits them into nested sections.
        values.put(path, value);
    }

    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.writeString(file.toPath(), new Yaml(options).dump(values));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file's value if it has the type, else the default's, else none. */
    private Object get(String path, Class<?> type, Object none) {
        Object value = values.get(path);
        Object fallback = defaults.get(path);
        return type.isInstance(value) ? value : type.isInstance(fallback) ? fallback : none;
    }
}
