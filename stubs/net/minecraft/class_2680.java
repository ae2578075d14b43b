// Stand-in for Minecraft's BlockState by its intermediary name (the base of net.minecraft.world.level.block.state.BlockState).
package net.minecraft;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class class_2680 {
    /** is(TagKey) */
    public boolean method_26164(TagKey<Block> tag) {
        return ((BlockState) this).is(tag);
    }
}
