// Stand-in for Minecraft's Identifier (Mojang name): a "namespace:path" id.
package net.minecraft.resources;

import net.minecraft.class_2960;

/**
 * No character checks; Minecraft's throws on invalid ids.
 */
public class Identifier extends class_2960 {
    private Identifier(String namespace, String path) {
        super(namespace, path);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }
}
