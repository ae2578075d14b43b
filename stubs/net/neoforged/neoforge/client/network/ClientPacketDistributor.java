// Stand-in for NeoForge's ClientPacketDistributor: sends a payload from the local client to its server's handler.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerGamePacketListenerImpl connection = ServerGamePacketListenerImpl.local;
        PayloadRegistrar.ToServer<?> registration = PayloadRegistrar.toServer(payload.type());
        if (connection == null || registration == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server");
        }
        // Delivered at once on the caller's thread, where the game sends it over the network for
        // later handling.
        registration.deliver(payload, () -> connection.player);
    }
}
