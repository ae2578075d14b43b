// Stand-in for Bukkit's ItemStack: a material with meta (copied in and out) and enchantments.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Equality here is identity because equals is not overridden, while Bukkit compares type, amount
 * and meta.
 */
public class ItemStack implements Cloneable {
    private final Material type;
    private ItemMeta meta = new Meta();
    private Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() { return type; }
    /**
     * This gives a meta copy even for air, while Bukkit returns null for air.
     */
    public ItemMeta getItemMeta() { return meta.clone(); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta.clone(); return true; }
    public void addUnsafeEnchantment(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }
    public boolean containsEnchantment(Enchantment enchantment) { return enchantments.containsKey(enchantment); }

    public int removeEnchantment(Enchantment enchantment) {
        Integer level = enchantments.remove(enchantment);
        return level == null ? 0 : level;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.meta = meta.clone();
        copy.enchantments = new HashMap<>(enchantments);
        return copy;
    }

    /** Every item's meta: damage and the unbreakable flag. */
    private static final class Meta implements Damageable, Cloneable {
        private int damage;
        private boolean unbreakable;

        @Override public int getDamage() { return damage; }
        @Override public void setDamage(int damage) { this.damage = damage; }
        @Override public boolean isUnbreakable() { return unbreakable; }
        @Override public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

        @Override
        public Meta clone() {
            try {
                return (Meta) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
