// Stand-in for NeoForge's IPayloadContext: the sending player; work is queued on its server.
package net.neoforged.neoforge.network.handling;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface IPayloadContext {
    ServerPlayer player();

    default void enqueueWork(Runnable task) {
        player().getServer().execute(task);
    }
}
