// Stand-in for Bukkit's Material: the blocks and items the jobs use, with durability and block flag.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;

public enum Material {
    AIR, STONE, DIRT, SAND, GRAVEL, OAK_LOG, OAK_PLANKS, OAK_LEAVES, IRON_ORE, COAL_ORE,
    IRON_PICKAXE(250), IRON_AXE(250), IRON_SHOVEL(250), STICK(0);

    private final int maxDurability;
    private final boolean block;

    Material() {
        this.maxDurability = 0;
        this.block = true;
    }

    Material(int maxDurability) {
        this.maxDurability = maxDurability;
        this.block = false;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isBlock() {
        return block;
    }

    public short getMaxDurability() {
        return (short) maxDurability;
    }

    /** Leaves get {@link Leaves} data (not persistent, as grown by a tree); other blocks plain data. */
    public BlockData createBlockData() {
        return Tag.LEAVES.isTagged(this) ? new Leaves(this) : new BlockData(this);
    }
}
