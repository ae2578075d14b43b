// Stand-in for Minecraft's FriendlyByteBuf: bytes written, then read back in order.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Strings get a fixed four-byte big-endian length prefix where Minecraft writes a VarInt, and the
 * first read freezes the bytes, so anything written after it is never read.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] in;
    private int readerIndex;

    public FriendlyByteBuf writeBoolean(boolean value) {
        out.write(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return read(1)[0] != 0;
    }

    /** UTF-8 with a length prefix; refuses a string longer than maxLength characters. */
    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int n = bytes.length;
        out.writeBytes(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.writeBytes(bytes);
        return this;
    }

    public String readUtf(int maxLength) {
        byte[] b = read(4);
        int n = (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | b[3] & 0xFF;
        String value = new String(read(n), StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        return value;
    }

    private byte[] read(int n) {
        if (in == null) {
            in = out.toByteArray();
        }
        if (readerIndex + n > in.length) {
            throw new IndexOutOfBoundsException("read past the end of the buffer");
        }
        readerIndex += n;
        return Arrays.copyOfRange(in, readerIndex - n, readerIndex);
    }
}
