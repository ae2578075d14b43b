// Stand-in for Minecraft's BuiltInRegistries (Mojang name).
package net.minecraft.core.registries;

import net.minecraft.class_7923;
import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries extends class_7923 {
    public static final Registry<Block> BLOCK = field_41175;
}
