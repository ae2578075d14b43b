// Stand-in for Minecraft's Component (Mojang name).
package net.minecraft.network.chat;

import net.minecraft.class_2561;

/**
 * A class here; Minecraft's Component is an interface.
 */
public class Component extends class_2561 {
    private Component(String text, boolean translatable) {
        super(text, translatable);
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    public static Component empty() {
        return literal("");
    }
}
