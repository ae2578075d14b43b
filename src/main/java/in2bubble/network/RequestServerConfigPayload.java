/*
 * An empty record makes up the whole request, so its meaning lies entirely in its TYPE id.
 */
package in2bubble.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client to server, no body: asks the server to resend its config as a {@link ServerConfigPayload}.
 */
public record RequestServerConfigPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestServerConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("veinminer", "request_server_config"));

    /**
     * The encoder writes nothing and the decoder reads nothing, so both ends agree on a
     * zero-length body.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestServerConfigPayload> STREAM_CODEC =
            CustomPacketPayload.codec((payload, buf) -> { }, buf -> new RequestServerConfigPayload());

    /**
     * Returns the shared TYPE so the network layer routes the payload to its registered handler.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
