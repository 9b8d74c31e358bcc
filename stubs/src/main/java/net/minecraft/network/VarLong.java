/* Stand-in for Minecraft's VarLong: 7-bits-per-byte variable-length longs. */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

public final class VarLong {
    public static final int MAX_VARLONG_SIZE = 10;

    private VarLong() {
    }

    public static int getByteSize(long value) {
        for (int i = 1; i < MAX_VARLONG_SIZE; i++) {
            if ((value & -1L << i * 7) == 0L) return i;
        }
        return MAX_VARLONG_SIZE;
    }

    public static long read(ByteBuf buffer) {
        long value = 0L;
        int size = 0;
        byte b;
        do {
            b = buffer.readByte();
            value |= (long) (b & 0x7F) << size++ * 7;
            if (size > MAX_VARLONG_SIZE) {
                throw new DecoderException("VarLong too big");
            }
        } while ((b & 0x80) == 0x80);
        return value;
    }

    public static ByteBuf write(ByteBuf buffer, long value) {
        while ((value & -128L) != 0L) {
            buffer.writeByte((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
        return buffer;
    }
}
