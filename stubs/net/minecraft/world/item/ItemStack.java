// Stand-in for Minecraft's ItemStack (Mojang name): an item with damage and components.
package net.minecraft.world.item;

import net.minecraft.class_1799;
import net.minecraft.class_9334;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;

public class ItemStack extends class_1799 {
    public static final ItemStack EMPTY = (ItemStack) field_8037;

    public ItemStack(Item item) {
        super(item);
    }

    public Item getItem() {
        return (Item) item;
    }

    public boolean isEmpty() {
        return method_7960();
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && item.tags.contains(tag);
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0 && !has(class_9334.field_49630);
    }

    public int getMaxDamage() {
        return item.maxDamage;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = damage;
    }

    /** Takes durability as vanilla does (not in creative, not when unbreakable); a worn-out stack empties. */
    public void hurtAndBreak(int amount, Player player) {
        if (!isDamageableItem() || player instanceof ServerPlayer sp && sp.gameMode.isCreative()) {
            return;
        }
        // No enchantment lowers this damage, unlike the game, where Unbreaking can skip it.
        damage += amount;
        if (damage >= getMaxDamage()) {
            // A worn-out stack loses its whole count here, while the game shrinks it by one and
            // plays the break effect.
            count = 0;
        }
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }
}
