// Stand-in for Bukkit's Item: a dropped item stack lying in the world.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public final class Item extends Entity {
    private final ItemStack stack;

    public Item(Location location, ItemStack stack) {
        super(UUID.randomUUID(), location);
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }
}
