/*
 * Mod entry point: runs common initialization, subscribes the block-break handler, and registers
 * network payloads on the mod event bus.
 */
package in2bubble.neoforge;

import in2bubble.VeinMinerMod;
import in2bubble.event.BlockBreakHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("veinminer")
public class VeinMinerNeoForge {

    public VeinMinerNeoForge(IEventBus modEventBus) {
        VeinMinerMod.init();
        BlockBreakHandler.register();
        modEventBus.addListener(NetworkHandler::registerPayloads);
    }
}
