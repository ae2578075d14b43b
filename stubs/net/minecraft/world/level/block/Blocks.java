// Stand-in for Minecraft's Blocks: the blocks the jobs need, registered in BuiltInRegistries.BLOCK with their tags.
package net.minecraft.world.level.block;

import static net.minecraft.tags.BlockTags.LEAVES;
import static net.minecraft.tags.BlockTags.LOGS;
import static net.minecraft.tags.BlockTags.MINEABLE_WITH_AXE;
import static net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE;
import static net.minecraft.tags.BlockTags.MINEABLE_WITH_SHOVEL;

import net.minecraft.class_7923;
import net.minecraft.tags.TagKey;

public class Blocks {
    public static final Block AIR = register("air", false);
    public static final Block OAK_LOG = register("oak_log", true, LOGS, MINEABLE_WITH_AXE);
    public static final Block BIRCH_LOG = register("birch_log", true, LOGS, MINEABLE_WITH_AXE);
    /**
     * Unlike the game, where oak leaves are also in the hoe-mineable tag, these get only LEAVES.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", true, LEAVES);
    public static final Block OAK_PLANKS = register("oak_planks", true, MINEABLE_WITH_AXE);
    public static final Block STONE = register("stone", true, MINEABLE_WITH_PICKAXE);
    public static final Block COAL_ORE = register("coal_ore", true, MINEABLE_WITH_PICKAXE);
    public static final Block IRON_ORE = register("iron_ore", true, MINEABLE_WITH_PICKAXE);
    public static final Block DIRT = register("dirt", true, MINEABLE_WITH_SHOVEL);
    public static final Block GRASS_BLOCK = register("grass_block", true, MINEABLE_WITH_SHOVEL);
    public static final Block SAND = register("sand", true, MINEABLE_WITH_SHOVEL);
    public static final Block GRAVEL = register("gravel", true, MINEABLE_WITH_SHOVEL);
    public static final Block GLASS = register("glass", true);
    public static final Block WHITE_WOOL = register("white_wool", true);

    /** Loads this class, which fills the registry. */
    public static void bootstrap() {
    }

    @SafeVarargs
    private static Block register(String path, boolean hasItem, TagKey<Block>... tags) {
        // Tags are fixed at registration here, whereas the game loads block tags from data packs.
        return class_7923.field_41175.register(path, new Block(hasItem, tags));
    }
}
