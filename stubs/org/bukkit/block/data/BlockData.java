// Stand-in for Bukkit's BlockData: the material of a placed block, with its vanilla sound group.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundGroup;

public class BlockData {
    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    public SoundGroup getSoundGroup() {
        String name = material.name();
        // The sound is guessed from the material name, with stone as the fallback, while Bukkit
        // reads the block's real sound group.
        Sound sound = name.endsWith("_LOG") || name.endsWith("_PLANKS") ? Sound.BLOCK_WOOD_BREAK
                : name.contains("LEAVES") || name.contains("DIRT") || name.contains("GRASS") ? Sound.BLOCK_GRASS_BREAK
                : name.contains("SAND") ? Sound.BLOCK_SAND_BREAK
                : name.contains("GRAVEL") ? Sound.BLOCK_GRAVEL_BREAK : Sound.BLOCK_STONE_BREAK;
        return new SoundGroup(sound);
    }
}
