// Stand-in for Fabric's ServerTickEvents: END_SERVER_TICK, fired by MinecraftServer.tick().
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/**
 * Just END_SERVER_TICK; Fabric adds START_SERVER_TICK and world ticks.
 */
public final class ServerTickEvents {
    public static final Event<EndTick> END_SERVER_TICK = new Event<>(listeners -> server -> {
        for (EndTick listener : List.copyOf(listeners)) {
            listener.onEndTick(server);
        }
    });

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
