// Stand-in for Minecraft's DataComponents by its intermediary name: the two components the code reads.
package net.minecraft;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.component.CustomData;

public class class_9334 {
    /** UNBREAKABLE */
    public static final DataComponentType<Boolean> field_49630 = new DataComponentType<>("unbreakable");
    /** CUSTOM_DATA */
    public static final DataComponentType<CustomData> field_49628 = new DataComponentType<>("custom_data");
}
