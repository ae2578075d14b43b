// Stand-in for Minecraft's Item by its intermediary name (the base of net.minecraft.world.item.Item).
package net.minecraft;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class class_1792 {
    public final String name;
    public final int maxDamage;
    public final Set<TagKey<Item>> tags;

    @SafeVarargs
    protected class_1792(String name, int maxDamage, TagKey<Item>... tags) {
        this.name = name;
        this.maxDamage = maxDamage;
        this.tags = Set.of(tags);
    }

    @Override
    public String toString() {
        return name;
    }
}
