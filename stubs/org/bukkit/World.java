// Stand-in for Bukkit's World: blocks in a map, chunks, dropped item entities, and recorded sounds and particles.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class World {
    private static final BlockData AIR = new BlockData(Material.AIR);

    private Difficulty difficulty = Difficulty.NORMAL;
    private final Map<String, BlockData> blocks = new HashMap<>();
    private final Map<String, Chunk> chunks = new HashMap<>();
    /** Entities in this world (dropped items). */
    public final List<Entity> entities = new ArrayList<>();
    /** Names of the sounds played in this world, in order. */
    public final List<String> sounds = new ArrayList<>();
    /** Names of the particles spawned in this world, one per call. */
    public final List<String> particles = new ArrayList<>();

    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    /** The stored data of a position; air where nothing is stored. */
    public BlockData dataAt(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, AIR);
    }

    public void setDataAt(int x, int y, int z, BlockData data) {
        if (data.getMaterial().isAir()) {
            blocks.remove(x + "," + y + "," + z);
        } else {
            blocks.put(x + "," + y + "," + z, data);
        }
    }

    public Chunk getChunkAt(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(chunkX + "," + chunkZ, key -> new Chunk());
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        // The item lands at exactly the given location; Bukkit's dropItemNaturally adds a small
        // random offset.
        Item item = new Item(location, stack);
        entities.add(item);
        return item;
    }

    public List<Entity> getNearbyEntities(Location centre, double dx, double dy, double dz) {
        List<Entity> near = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            // Only an entity's position is tested against the box; Bukkit counts an entity whose
            // bounding box overlaps it.
            if (Math.abs(at.getX() - centre.getX()) <= dx && Math.abs(at.getY() - centre.getY()) <= dy
                    && Math.abs(at.getZ() - centre.getZ()) <= dz) {
                near.add(entity);
            }
        }
        return near;
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        // Only the sound's name is kept; position, volume and pitch are dropped, and no player
        // hears anything.
        sounds.add(sound.name());
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        particles.add(particle.name());
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) {
        particles.add(particle.name());
    }
}
