/*
 * Carries the client's full settings, serialized to one string, to the server and applies them
 * there. sendConfigToServer wraps ModConfig.serializeAllSettings in a SyncConfigPayload; the
 * handler registered by registerPayloads queues the work onto the main thread, drops it for
 * players who may not configure, then deserializes, clamps custom entry counts against the
 * player's level and saves.
 */
package in2bubble.neoforge;

import in2bubble.VeinMinerMod;
import in2bubble.config.ModConfig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class NetworkHandler {

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar is marked optional, so the payload is not required on both ends of a
        // connection.
        event.registrar("veinminer").optional()
             .playToServer(
                 SyncConfigPayload.TYPE,
                 SyncConfigPayload.CODEC,
                 (payload, context) -> {
                     context.enqueueWork(() -> {
                         // Only operators may change server settings on dedicated servers.
                         if (!VeinMinerMod.canPlayerConfigure(context.player().getServer(), context.player())) return;
                         ModConfig.deserializeAllSettings(payload.data());
                         // Clamping runs after deserializing so received counts are bounded before
                         // save writes them.
                         ModConfig.clampCustomEntryCounts(context.player().level());
                         ModConfig.save();
                     });
                 }
             );
    }

    public static void sendConfigToServer() {
        try {
            ClientPacketDistributor.sendToServer(new SyncConfigPayload(ModConfig.serializeAllSettings()));
        } catch (Exception ignored) {
            // Send failures are ignored.
        }
    }

    /**
     * The string is written and read with the same 32767-character limit.
     */
    public record SyncConfigPayload(String data) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SyncConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("veinminer", "sync_config"));

        public static final StreamCodec<FriendlyByteBuf, SyncConfigPayload> CODEC =
            CustomPacketPayload.codec(
                (payload, buf) -> payload.write(buf),
                buf -> new SyncConfigPayload(buf)
            );

        public SyncConfigPayload(FriendlyByteBuf buf) {
            this(buf.readUtf(32767));
        }

        public void write(FriendlyByteBuf buf) {
            buf.writeUtf(data, 32767);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
