// Stand-in for Minecraft's server-side play connection: one joined player and what reached its client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** The connection the local client (Minecraft.getInstance()) plays on; null when it is in no world. */
    public static ServerGamePacketListenerImpl local;

    public final ServerPlayer player;
    /** Host: the payloads (decoded) that reached this player's client. */
    public final List<CustomPacketPayload> received = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }
}
