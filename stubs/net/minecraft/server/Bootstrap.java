// Stand-in for Minecraft's Bootstrap: a fresh game in this JVM, without what earlier starts hooked in.
package net.minecraft.server;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.MixinApplier;
import net.minecraft.client.Minecraft;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Bootstrap {
    private Bootstrap() {
    }

    /** Host: drops applied mixins, Fabric listeners, receivers and payload types, NeoForge's bus and handlers, the local connection. */
    public static void bootStrap() {
        MixinApplier.clear();
        Event.clearAll();
        PayloadTypeRegistry.clear();
        ServerPlayNetworking.clear();
        ClientPlayNetworking.clear();
        NeoForge.reset();
        PayloadRegistrar.clear();
        ServerGamePacketListenerImpl.local = null;
        Minecraft.getInstance().setLevel(null);
    }
}
