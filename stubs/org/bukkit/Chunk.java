// Stand-in for Bukkit's Chunk: a 16x16 column holding its own persistent data.
package org.bukkit;

import org.bukkit.persistence.PersistentDataContainer;

public final class Chunk {
    private final PersistentDataContainer data = new PersistentDataContainer();

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
