// Stand-in for Minecraft's TagKey: a named tag; blocks and items list the tags they belong to.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
    public static <T> TagKey<T> of(String path) {
        return new TagKey<>(Identifier.withDefaultNamespace(path));
    }
}
