// Stand-in for Bukkit's ItemMeta: the unbreakable flag, copied in and out of an ItemStack.
package org.bukkit.inventory.meta;

public interface ItemMeta {
    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    ItemMeta clone();
}
