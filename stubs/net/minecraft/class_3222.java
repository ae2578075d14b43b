// Stand-in for Minecraft's ServerPlayer by its intermediary name (the base of net.minecraft.server.level.ServerPlayer).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.players.GameProfile;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class class_3222 extends Player {
    private final GameProfile profile;
    /** Host: the permission level (0..4) hasPermissions compares with. */
    public int permissionLevel;

    protected class_3222(Level level, String name) {
        super(level, name);
        this.profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** hasPermissions */
    public boolean method_64475(int level) {
        return permissionLevel >= level;
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return profile;
    }
}
