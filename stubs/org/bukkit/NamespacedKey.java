// Stand-in for Bukkit's NamespacedKey: "namespace:key", the namespace being a plugin's lower-case name.
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.java.JavaPlugin;

public final class NamespacedKey {
    private final String id;

    public NamespacedKey(JavaPlugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    private NamespacedKey(String namespace, String key) {
        // Lower-cases the key with no character check; Bukkit rejects keys with characters outside
        // its allowed set.
        this.id = namespace + ":" + key.toLowerCase(Locale.ROOT);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey key && key.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
