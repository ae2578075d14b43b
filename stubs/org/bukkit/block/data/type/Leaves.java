// Stand-in for Bukkit's Leaves block data: persistent when placed by a player, not when grown.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class Leaves extends BlockData {
    private boolean persistent;

    public Leaves(Material material) {
        super(material);
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
