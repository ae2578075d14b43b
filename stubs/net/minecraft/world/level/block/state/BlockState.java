// Stand-in for Minecraft's BlockState (Mojang name): one state per block (no properties).
package net.minecraft.world.level.block.state;

import net.minecraft.class_2680;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState extends class_2680 {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(TagKey<Block> tag) {
        return block.tags.contains(tag);
    }

    /**
     * Only Blocks.AIR counts; the game also counts cave and void air.
     */
    public boolean isAir() {
        return block == Blocks.AIR;
    }
}
