package in2bubble.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server to client: whether the server controls the config (dedicated), whether this player may
 * change it, and the server's settings as {@code ModConfig.serializeAllSettings()} gives them.
 */
public record ServerConfigPayload(boolean serverControlled, boolean operator, String data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServerConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("veinminer", "server_config"));

    public static final StreamCodec<FriendlyByteBuf, ServerConfigPayload> STREAM_CODEC =
            CustomPacketPayload.codec(ServerConfigPayload::write, ServerConfigPayload::new);

    public ServerConfigPayload(FriendlyByteBuf buf) {
        this(buf.readBoolean(), buf.readBoolean(), buf.readUtf(32767));
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(serverControlled);
        buf.writeBoolean(operator);
        buf.writeUtf(data, 32767);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
