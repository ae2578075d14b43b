// Stand-in for Minecraft's server: dedicated or integrated, its players, its task queue and tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final boolean dedicated;
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(boolean dedicated) {
        this.dedicated = dedicated;
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** getPlayerList */
    public PlayerList method_3760() {
        return playerList;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: one server tick: the queued tasks, then END_SERVER_TICK. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /**
     * Host: the player joins with a client running this mod; with localClient that client is
     * Minecraft.getInstance(). Fires ServerPlayConnectionEvents.JOIN.
     */
    public ServerGamePacketListenerImpl join(ServerPlayer player, boolean localClient) {
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(player);
        player.connection = connection;
        playerList.getPlayers().add(player);
        if (localClient) {
            ServerGamePacketListenerImpl.local = connection;
            Minecraft.getInstance().setLevel(player.level());
        }
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, connection, this);
        return connection;
    }

    /** Host: the player leaves. */
    public void leave(ServerPlayer player) {
        playerList.getPlayers().remove(player);
        player.setRemoved();
        if (ServerGamePacketListenerImpl.local == player.connection) {
            ServerGamePacketListenerImpl.local = null;
            Minecraft.getInstance().setLevel(null);
        }
    }
}
