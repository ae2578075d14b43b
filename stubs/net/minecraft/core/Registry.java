// Stand-in for Minecraft's Registry: values by id, in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.resources.Identifier;

/**
 * A repeated id overwrites here, unlike Minecraft, which throws; every id gets the minecraft
 * namespace.
 */
public class Registry<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();

    public <V extends T> V register(String path, V value) {
        Identifier id = Identifier.withDefaultNamespace(path);
        byId.put(id, value);
        keys.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    /** keySet */
    public Set<class_2960> method_10235() {
        return byId.keySet();
    }

    /** getOptional */
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(byId.get(id));
    }
}
