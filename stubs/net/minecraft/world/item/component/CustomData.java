// Stand-in for Minecraft's CustomData component: a tag handed out as a copy.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public record CustomData(CompoundTag tag) {
    public CompoundTag copyTag() {
        return tag.copy();
    }
}
