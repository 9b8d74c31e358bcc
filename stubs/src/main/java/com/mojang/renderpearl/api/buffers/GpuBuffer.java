/* Stand-in for RenderPearl's GpuBuffer: a GPU buffer; this stand-in keeps its bytes in a CPU ByteBuffer. */
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_READ = 1;
    public static final int USAGE_MAP_WRITE = 2;
    public static final int USAGE_HINT_CLIENT_STORAGE = 4;
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_COPY_SRC = 16;
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;
    public static final int USAGE_UNIFORM = 128;
    public static final int USAGE_UNIFORM_TEXEL_BUFFER = 256;

    private final String label;
    private final int usage;
    private final long size;
    /** The buffer's contents (native byte order). */
    public final ByteBuffer data;
    private boolean closed;
    /** How many mapped views of this buffer were closed (committed). */
    public int mapCommits;
    /** How many explicit writes (CommandEncoder.writeToBuffer) reached this buffer. */
    public int writes;

    public GpuBuffer(String label, int usage, long size) {
        this.label = label;
        this.usage = usage;
        this.size = size;
        this.data = ByteBuffer.allocateDirect(Math.toIntExact(size)).order(ByteOrder.nativeOrder());
    }

    public String getLabel() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public long size() {
        return size;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size);
    }

    public GpuBufferSlice slice(long offset, long length) {
        if (offset < 0 || length < 0 || offset + length > size) {
            throw new IllegalArgumentException("Slice " + offset + "+" + length + " outside buffer of " + size);
        }
        return new GpuBufferSlice(this, offset, length);
    }

    public GpuBufferSlice.MappedView map(boolean read, boolean write) {
        return slice().map(read, write);
    }

    /** Called after bytes were written at offset (a mapped view closed, or an explicit write); a GPU copy follows. */
    public void written(long offset, ByteBuffer bytes) {
    }

    /** Copies the bytes of this buffer in [offset, offset+length) into a new array. */
    public byte[] bytes(long offset, int length) {
        byte[] out = new byte[length];
        data.duplicate().position(Math.toIntExact(offset)).get(out);
        return out;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + label + ", usage=" + usage + ", size=" + size + (closed ? ", closed" : "") + "]";
    }
}
