// Stand-in for Minecraft's BlockTags by its intermediary name (the base of net.minecraft.tags.BlockTags).
package net.minecraft;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class class_3481 {
    /** mineable/pickaxe */
    public static final TagKey<Block> field_33715 = TagKey.of("mineable/pickaxe");
    /** mineable/shovel */
    public static final TagKey<Block> field_33716 = TagKey.of("mineable/shovel");
    /** mineable/axe */
    public static final TagKey<Block> field_33713 = TagKey.of("mineable/axe");
}
