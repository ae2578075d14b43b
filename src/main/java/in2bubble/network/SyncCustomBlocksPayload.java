package in2bubble.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client to server: the client's settings as {@code ModConfig.serializeAllSettings()} gives them.
 * The server applies them only for players allowed to configure it.
 */
public record SyncCustomBlocksPayload(String data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncCustomBlocksPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("veinminer", "sync_custom_blocks"));

    public static final StreamCodec<FriendlyByteBuf, SyncCustomBlocksPayload> STREAM_CODEC =
            CustomPacketPayload.codec(SyncCustomBlocksPayload::write, SyncCustomBlocksPayload::new);

    public SyncCustomBlocksPayload(FriendlyByteBuf buf) {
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
