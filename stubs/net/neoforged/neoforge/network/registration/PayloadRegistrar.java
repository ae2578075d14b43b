// Stand-in for NeoForge's PayloadRegistrar: records client-to-server payloads with their codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** A registered client-to-server payload type. */
    public record ToServer<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        /** Encodes, decodes and hands the payload to the handler. */
        @SuppressWarnings("unchecked")
        public void deliver(CustomPacketPayload payload, IPayloadContext context) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            ((StreamCodec<FriendlyByteBuf, T>) codec).encode(buf, (T) payload);
            handler.handle(codec.decode(buf), context);
        }
    }

    private static final Map<CustomPacketPayload.Type<?>, ToServer<?>> TO_SERVER = new HashMap<>();

    /** Optional payloads may be missing on the other side; the stand-in needs no version check. */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type, new ToServer<>(codec, handler));
        return this;
    }

    public static ToServer<?> toServer(CustomPacketPayload.Type<?> type) {
        return TO_SERVER.get(type);
    }

    /** Host (Bootstrap). */
    public static void clear() {
        TO_SERVER.clear();
    }
}
