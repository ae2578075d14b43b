// Stand-in for Minecraft's BlockTags (Mojang name): the block tags the code and the stand-in blocks use.
package net.minecraft.tags;

import net.minecraft.class_3481;
import net.minecraft.world.level.block.Block;

public class BlockTags extends class_3481 {
    public static final TagKey<Block> LOGS = TagKey.of("logs");
    public static final TagKey<Block> LEAVES = TagKey.of("leaves");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = field_33715;
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = field_33716;
    public static final TagKey<Block> MINEABLE_WITH_AXE = field_33713;
}
