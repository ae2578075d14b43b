// Stand-in for Minecraft's ServerPlayer (Mojang name): a player on a server, with its game mode and connection.
package net.minecraft.server.level;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.GameProfile;
import net.minecraft.world.level.Level;

public class ServerPlayer extends class_3222 {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** Set when the player joins. */
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, Level level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public GameProfile getGameProfile() {
        return method_7334();
    }

    /** Called by the server when the player leaves. */
    public void setRemoved() {
        removed = true;
    }
}
