/*
 * Stages writes for a GPU buffer slice in one reusable direct CPU buffer. mapWrite returns a
 * mapped view whose close action passes the staged bytes to the upload callback exactly once. Only
 * one view may be open at a time.
 */
package dev.elnedor.journeyclient.core.render;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BiConsumer;

/** Hands out a CPU staging view for a buffer slice and uploads it once when the view is closed. */
public final class ExplicitBufferUpload {
    private final BiConsumer<GpuBufferSlice, ByteBuffer> upload;
    private ByteBuffer storage;
    /**
     * True from mapWrite until that view's close action has run.
     */
    private boolean writing;

    public ExplicitBufferUpload(BiConsumer<GpuBufferSlice, ByteBuffer> upload) {
        this.upload = upload;
    }

    public GpuBufferSlice.MappedView mapWrite(GpuBufferSlice destination) {
        // Opening a second view before closing the first throws.
        if (writing) throw new IllegalStateException("Previous CPU upload view is still open");
        // toIntExact throws ArithmeticException for slices longer than Integer.MAX_VALUE bytes.
        int length = Math.toIntExact(destination.length());
        // Reuse one CPU-side staging buffer, growing it only when a larger slice is requested.
        if (storage == null || storage.capacity() < length) {
            storage = ByteBuffer.allocateDirect(length)
                    .order(ByteOrder.nativeOrder());
        }
        // With a capacity of 4096 and a length of 1000, the limit becomes 1000, so the slice below
        // exposes exactly 1000 bytes.
        storage.clear().limit(length);
        // A ByteBuffer slice starts big-endian, so native order is set again.
        ByteBuffer data = storage.slice().order(ByteOrder.nativeOrder());
        writing = true;
        return new GpuBufferSlice.MappedView(destination, data, new Runnable() {
            private boolean closed;
            @Override public void run() {
                // Repeated closes are ignored, so the callback sees each view only once.
                if (closed) return;
                closed = true;
                try {
                    // clear resets position to 0 and limit to the slice length, so the whole slice
                    // is uploaded wherever the writer left its position.
                    upload.accept(destination, data.clear());
                } finally {
                    // Runs even if the upload throws, so a later mapWrite is not blocked.
                    writing = false;
                }
            }
        });
    }
}
