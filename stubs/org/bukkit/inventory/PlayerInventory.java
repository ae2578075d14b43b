// Stand-in for Bukkit's PlayerInventory: the hotbar and the held slot.
package org.bukkit.inventory;

import org.bukkit.Material;

public final class PlayerInventory {
    private final ItemStack[] hotbar = new ItemStack[9];
    private int heldSlot;

    /** The live stack in the held slot; air when it is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack held = hotbar[heldSlot];
        return held == null ? new ItemStack(Material.AIR) : held;
    }

    public void setItemInMainHand(ItemStack stack) { hotbar[heldSlot] = stack; }
    public void setItem(int slot, ItemStack stack) { hotbar[slot] = stack; }
    public int getHeldItemSlot() { return heldSlot; }
    public void setHeldItemSlot(int slot) { heldSlot = slot; }
}
