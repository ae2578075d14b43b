package in2bubble.neoforge;

import in2bubble.VeinMinerMod;
import in2bubble.config.ModConfig;

public class NetworkHandler {

    public static void registerPayloads(net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent event) {
        event.registrar("veinminer").optional()
             .playToServer(
                 SyncConfigPayload.TYPE,
                 SyncConfigPayload.CODEC,
                 (payload, context) -> {
                     context.enqueueWork(() -> {
                         // Only operators may change server settings on dedicated servers.
                         if (!VeinMinerMod.canPlayerConfigure(context.player().getServer(), context.player())) return;
                         ModConfig.deserializeAllSettings(payload.data());
                         ModConfig.clampCustomEntryCounts(context.player().level());
                         ModConfig.save();
                     });
                 }
             );
    }

    public static void sendConfigToServer() {
        try {
            net.neoforged.neoforge.client.network.ClientPacketDistributor.sendToServer(new SyncConfigPayload(ModConfig.serializeAllSettings()));
        } catch (Exception ignored) {
            // Send failures are ignored.
        }
    }

    public record SyncConfigPayload(String data) implements net.minecraft.network.protocol.common.custom.CustomPacketPayload {
        public static final net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<SyncConfigPayload> TYPE =
            new net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<>(net.minecraft.resources.Identifier.fromNamespaceAndPath("veinminer", "sync_config"));

        public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.FriendlyByteBuf, SyncConfigPayload> CODEC =
            net.minecraft.network.protocol.common.custom.CustomPacketPayload.codec(
                (payload, buf) -> payload.write(buf),
                buf -> new SyncConfigPayload(buf)
            );

        public SyncConfigPayload(net.minecraft.network.FriendlyByteBuf buf) {
            this(buf.readUtf(32767));
        }

        public void write(net.minecraft.network.FriendlyByteBuf buf) {
            buf.writeUtf(data, 32767);
        }

        @Override
        public Type<? extends net.minecraft.network.protocol.common.custom.CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
