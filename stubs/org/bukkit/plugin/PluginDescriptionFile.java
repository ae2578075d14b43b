// Stand-in for Bukkit's PluginDescriptionFile: name, version and main class from plugin.yml.
package org.bukkit.plugin;

import java.util.Map;

public final class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(Map<String, Object> yml) {
        this.yml = yml;
    }

    public String getName() { return String.valueOf(yml.get("name")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return String.valueOf(yml.get("main")); }
}
