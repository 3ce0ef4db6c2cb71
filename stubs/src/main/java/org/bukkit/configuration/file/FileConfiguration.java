// Stand-in for the Bukkit server API: nested YAML maps read by dotted paths, with an optional
// defaults configuration behind them. SnakeYAML writes the file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration implements ConfigurationSection {
    private final Map<String, Object> map;
    private FileConfiguration defaults;
    private boolean copyDefaults;

    FileConfiguration(Map<String, Object> map) {
        this.map = map;
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public Options options() {
        return new Options();
    }

    public final class Options {
        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    private static Object find(Map<String, Object> root, String path) {
        Object value = root;
        for (String key : path.split("\\.", -1)) {
            if (!(value instanceof Map<?, ?> section)) {
                return null;
            }
            value = section.get(key);
        }
        return value;
    }

    public Object get(String path, Object def) {
        Object value = find(map, path);
        if (value == null && defaults != null) {
            value = find(defaults.map, path);
        }
        return value == null ? def : value;
    }

    public boolean contains(String path) {
        return get(path, null) != null;
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number value ? value.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number value ? value.longValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number value ? value.doubleValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path, null) instanceof List<?> values) {
            // Every element, null included, becomes text here; Bukkit keeps only strings and
            // primitive wrappers.
            values.forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        // Only this map is searched here; Bukkit also finds a section that exists only in the
        // defaults.
        return find(map, path) instanceof Map<?, ?> section ? new FileConfiguration((Map<String, Object>) section) : null;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // The deep argument is ignored and only this map's top-level keys come back; Bukkit with
        // deep true also lists every nested path.
        return new LinkedHashSet<>(map.keySet());
    }

    /** Sets a value, making the sections on its path; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.", -1);
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.get(keys[i]) instanceof Map)) {
                section.put(keys[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(keys[i]);
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public void save(File file) throws IOException {
        if (copyDefaults && defaults != null) {
            copyMissing(defaults.map, map);
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // The parent folder is not created here, unlike Bukkit, so a missing data folder makes the
        // write fail.
        Files.writeString(file.toPath(), new Yaml(options).dump(map), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static void copyMissing(Map<String, Object> from, Map<String, Object> into) {
        from.forEach((key, value) -> {
            if (value instanceof Map) {
                if (into.computeIfAbsent(key, k -> new LinkedHashMap<String, Object>()) instanceof Map<?, ?> section) {
                    copyMissing((Map<String, Object>) value, (Map<String, Object>) section);
                }
            } else {
                into.putIfAbsent(key, value);
            }
        });
    }
}
