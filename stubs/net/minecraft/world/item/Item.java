// Stand-in for Minecraft's Item (Mojang name): a name, a durability (0 = none) and its item tags.
package net.minecraft.world.item;

import net.minecraft.class_1792;
import net.minecraft.tags.TagKey;

public class Item extends class_1792 {
    @SafeVarargs
    public Item(String name, int maxDamage, TagKey<Item>... tags) {
        super(name, maxDamage, tags);
    }
}
