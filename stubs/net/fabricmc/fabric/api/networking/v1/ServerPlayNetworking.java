// Stand-in for Fabric's ServerPlayNetworking: server receivers, and sending to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Unlike Fabric's Context, this record has no responseSender.
     */
    public record Context(MinecraftServer server, ServerPlayer player) {
    }

    /** False (and the old receiver kept) when the type already has one. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static PlayPayloadHandler<?> unregisterGlobalReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.remove(type);
    }

    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type);
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        // Fabric checks the channels this player's client announced; this checks the local
        // client's receivers.
        return player.connection != null && PayloadTypeRegistry.clientboundPlay().has(type) && ClientPlayNetworking.hasReceiver(type);
    }

    /** Encoded and decoded, recorded on the connection, and handed to the local client's receiver. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (!canSend(player, payload.type())) {
            throw new IllegalStateException("The client of " + player.getName().getString() + " cannot receive " + payload.type().id());
        }
        CustomPacketPayload received = PayloadTypeRegistry.clientboundPlay().transfer(payload);
        player.connection.received.add(received);
        if (player.connection == ServerGamePacketListenerImpl.local) {
            // The receiver runs at once inside send; the game delivers it over the network later.
            ClientPlayNetworking.deliver(received);
        }
    }

    /** Called by ClientPlayNetworking.send: hands the payload to this side's receiver. */
    @SuppressWarnings("unchecked")
    public static void deliver(ServerPlayer from, CustomPacketPayload payload) {
        ((PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type())).receive(payload, new Context(from.getServer(), from));
    }

    /** Host (Bootstrap). */
    public static void clear() {
        RECEIVERS.clear();
    }
}
