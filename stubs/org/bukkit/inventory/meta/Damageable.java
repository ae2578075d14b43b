// Stand-in for Bukkit's Damageable item meta: damage taken so far.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();

    void setDamage(int damage);
}
