// Stand-in for Minecraft's CustomPacketPayload: a mod packet with its type id and a codec factory.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }

    /** Writes a payload (Minecraft's StreamMemberEncoder). */
    interface Encoder<B, T> {
        void encode(T value, B buf);
    }

    /** Reads a payload (Minecraft's StreamDecoder). */
    interface Decoder<B, T> {
        T decode(B buf);
    }

    static <B extends FriendlyByteBuf, T extends CustomPacketPayload> StreamCodec<B, T> codec(Encoder<B, T> encoder, Decoder<B, T> decoder) {
        return new StreamCodec<>() {
            @Override
            public T decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, T value) {
                encoder.encode(value, buf);
            }
        };
    }
}
