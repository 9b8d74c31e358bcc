/* Stand-in for RenderPearl's GpuBufferSlice: a byte range of a GpuBuffer that can be mapped for CPU access. */
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class GpuBufferSlice {
    private final GpuBuffer buffer;
    private final long offset;
    private final long length;

    public GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
    }

    public GpuBuffer buffer() {
        return buffer;
    }

    public long offset() {
        return offset;
    }

    public long length() {
        return length;
    }

    public GpuBufferSlice slice(long offset, long length) {
        return buffer.slice(this.offset + offset, length);
    }

    /** Maps the slice: the view's data writes straight into the buffer's bytes; closing commits. */
    public MappedView map(boolean read, boolean write) {
        if (buffer.isClosed()) throw new IllegalStateException("Buffer already closed: " + buffer);
        ByteBuffer view = buffer.data.duplicate();
        view.position(Math.toIntExact(offset)).limit(Math.toIntExact(offset + length));
        ByteBuffer data = view.slice().order(ByteOrder.nativeOrder());
        if (!write) data = data.asReadOnlyBuffer().order(ByteOrder.nativeOrder());
        ByteBuffer written = data;
        return new MappedView(this, data, () -> {
            buffer.mapCommits++;
            buffer.written(offset, written.duplicate().clear());
        });
    }

    @Override
    public String toString() {
        return "GpuBufferSlice[" + buffer + ", " + offset + "+" + length + "]";
    }

    /** A CPU view of a mapped slice; close() runs the close action once. */
    public static class MappedView implements AutoCloseable {
        private final GpuBufferSlice slice;
        private final ByteBuffer data;
        private final Runnable closeAction;
        private boolean closed;

        public MappedView(GpuBufferSlice slice, ByteBuffer data, Runnable closeAction) {
            this.slice = slice;
            this.data = data;
            this.closeAction = closeAction;
        }

        public GpuBufferSlice slice() {
            return slice;
        }

        public ByteBuffer data() {
            return data;
        }

        public boolean isClosed() {
            return closed;
        }

        @Override
        public void close() {
            if (closed) return;
            closed = true;
            closeAction.run();
        }
    }
}
