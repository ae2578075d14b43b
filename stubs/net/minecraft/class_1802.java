// Stand-in for Minecraft's Items by its intermediary name: the items the code names.
package net.minecraft;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;

public class class_1802 {
    /** AIR */
    public static final Item field_8162 = new Item("air", 0);
    /** IRON_AXE */
    public static final Item field_8475 = new Item("iron_axe", 250, ItemTags.AXES);
    /** IRON_PICKAXE */
    public static final Item field_8403 = new Item("iron_pickaxe", 250, ItemTags.PICKAXES);
    /** IRON_SHOVEL */
    public static final Item field_8699 = new Item("iron_shovel", 250, ItemTags.SHOVELS);
}
