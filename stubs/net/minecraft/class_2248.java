// Stand-in for Minecraft's Block by its intermediary name (the base of net.minecraft.world.level.block.Block).
package net.minecraft;

import net.minecraft.world.level.block.Block;

public class class_2248 {
    /** defaultBlockState */
    public class_2680 method_9564() {
        return ((Block) this).defaultBlockState();
    }

    /** asItem */
    public class_1792 method_8389() {
        return ((Block) this).asItem();
    }
}
