// Stand-in for Bukkit's Tag: fixed material sets with membership.
package org.bukkit;

import java.util.Set;

/**
 * Members are fixed at class load; Bukkit's tags follow the server's data packs.
 */
public final class Tag<T> {
    public static final Tag<Material> LOGS = new Tag<>(Set.of(Material.OAK_LOG));
    public static final Tag<Material> LEAVES = new Tag<>(Set.of(Material.OAK_LEAVES));
    public static final Tag<Material> MINEABLE_PICKAXE = new Tag<>(Set.of(Material.STONE, Material.IRON_ORE, Material.COAL_ORE));
    public static final Tag<Material> MINEABLE_SHOVEL = new Tag<>(Set.of(Material.DIRT, Material.SAND, Material.GRAVEL));
    public static final Tag<Material> MINEABLE_AXE = new Tag<>(Set.of(Material.OAK_LOG, Material.OAK_PLANKS));
    public static final Tag<Material> MINEABLE_HOE = new Tag<>(Set.of(Material.OAK_LEAVES));

    private final Set<T> members;

    private Tag(Set<T> members) {
        this.members = members;
    }

    public boolean isTagged(T item) {
        return members.contains(item);
    }
}
