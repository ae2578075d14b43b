// Stand-in for Fabric's PayloadTypeRegistry: the codec of each payload type, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Only the play-phase registries; Fabric also has configuration ones.
 */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry();

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super FriendlyByteBuf, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec) {
        // A repeated type replaces its codec here; Fabric throws instead, and returns the
        // TypeAndCodec.
        codecs.put(type, codec);
    }

    public boolean has(CustomPacketPayload.Type<?> type) {
        return codecs.containsKey(type);
    }

    /** What the other side reads: the payload encoded with its codec and decoded again. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T transfer(T payload) {
        StreamCodec<FriendlyByteBuf, T> codec = (StreamCodec<FriendlyByteBuf, T>) codecs.get(payload.type());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type not registered: " + payload.type().id());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        return codec.decode(buf);
    }

    /** Host (Bootstrap). */
    public static void clear() {
        SERVERBOUND.codecs.clear();
        CLIENTBOUND.codecs.clear();
    }
}
