// Stand-in for Bukkit's FileConfiguration: top-level keys with values, an optional defaults layer.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    protected final Map<String, Object> values = new LinkedHashMap<>();
    protected FileConfiguration defaults;
    private final Options options = new Options();

    /** The value, else the defaults' value. */
    public Object get(String path) {
        // A dotted path is one literal key here, while Bukkit splits it on "." and walks nested
        // sections.
        if (values.containsKey(path)) return values.get(path);
        return defaults == null ? null : defaults.get(path);
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number value ? value.intValue() : def;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    /** A null value removes the key. */
    public void set(String path, Object value) {
        if (value == null) values.remove(path);
        else values.put(path, value);
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public Options options() {
        return options;
    }

    public abstract void save(File file) throws IOException;

    /** With copyDefaults, saving writes every default key this configuration lacks. */
    public static final class Options {
        boolean copyDefaults;

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }
}
