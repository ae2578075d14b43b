// Stand-in for Minecraft's BuiltInRegistries by its intermediary name (the base of net.minecraft.core.registries.BuiltInRegistries).
package net.minecraft;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class class_7923 {
    /** BLOCK */
    public static final Registry<Block> field_41175 = new Registry<>();

    static {
        Blocks.bootstrap();
    }
}
