// Stand-in for Minecraft's ItemStack by its intermediary name (the base of net.minecraft.world.item.ItemStack).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new ItemStack(class_1802.field_8162);

    protected final class_1792 item;
    protected int count = 1;
    protected int damage;
    /**
     * Starts empty in this stub, unlike the game's ItemStack, whose components begin with its
     * item's default components.
     */
    protected final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this.item = item;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == class_1802.field_8162 || count <= 0;
    }
}
