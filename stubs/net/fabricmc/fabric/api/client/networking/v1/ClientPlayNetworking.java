// Stand-in for Fabric's ClientPlayNetworking: client receivers, and sending to the server the local client plays on.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's Context also offers player() and responseSender(), and Fabric runs handlers on the
     * client thread; this stub's Context holds only the client.
     */
    public record Context(Minecraft client) {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type);
    }

    /** Only in a world, for a registered type the server has a receiver for. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return ServerGamePacketListenerImpl.local != null && PayloadTypeRegistry.serverboundPlay().has(type) && ServerPlayNetworking.hasReceiver(type);
    }

    public static void send(CustomPacketPayload payload) {
        if (!canSend(payload.type())) {
            throw new IllegalStateException("The server cannot receive " + payload.type().id());
        }
        ServerPlayNetworking.deliver(ServerGamePacketListenerImpl.local.player, PayloadTypeRegistry.serverboundPlay().transfer(payload));
    }

    /** Called by ServerPlayNetworking.send for the local client. */
    @SuppressWarnings("unchecked")
    public static void deliver(CustomPacketPayload payload) {
        ((PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type())).receive(payload, new Context(Minecraft.getInstance()));
    }

    /** Host (Bootstrap). */
    public static void clear() {
        RECEIVERS.clear();
    }
}
