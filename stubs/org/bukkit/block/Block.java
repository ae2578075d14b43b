// Stand-in for Bukkit's Block: a view of one position in a stand-in World.
package org.bukkit.block;

import java.util.Objects;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public final class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public BlockData getBlockData() {
        return world.dataAt(x, y, z);
    }

    public Material getType() {
        return getBlockData().getMaterial();
    }

    public void setType(Material type) {
        world.setDataAt(x, y, z, type.createBlockData());
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(world, x + dx, y + dy, z + dz);
    }

    /**
     * Only air counts as passable here, while Bukkit also treats blocks with no collision shape,
     * such as tall grass, as passable.
     */
    public boolean isPassable() {
        return getType().isAir();
    }

    public BoundingBox getBoundingBox() {
        return new BoundingBox(isPassable() ? y : y + 1);
    }

    /**
     * Removes the block and drops it as an item at its centre; leaves drop only for a silk-touch
     * tool. False for air.
     */
    public boolean breakNaturally(ItemStack tool) {
        Material type = getType();
        if (type.isAir()) return false;
        setType(Material.AIR);
        // This drops one item of the block's own type, not the loot-table drops that Bukkit uses.
        if (!Tag.LEAVES.isTagged(type) || (tool != null && tool.containsEnchantment(Enchantment.SILK_TOUCH))) {
            world.dropItemNaturally(getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        }
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }
}
