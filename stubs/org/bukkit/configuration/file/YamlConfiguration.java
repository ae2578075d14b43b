// Stand-in for Bukkit's YamlConfiguration: reads and writes the top-level map with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) return new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Malformed YAML throws SnakeYAML's exception out of here, while Bukkit logs it and
        // returns an empty configuration.
        if (new Yaml().load(reader) instanceof Map<?, ?> root) {
            root.forEach((key, value) -> config.values.put(String.valueOf(key), value));
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        if (options().copyDefaults && defaults != null) {
            defaults.values.forEach(values::putIfAbsent);
        }
        DumperOptions style = new DumperOptions();
        style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        Files.writeString(file.toPath(), new Yaml(style).dump(values));
    }
}
