/* Stand-in for Minecraft's StagedVertexBuffer: vertex data staged on the CPU during a frame, then uploaded into GPU
   buffers taken from a pool that recycles them frame to frame. */
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.device.GpuDevice;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class StagedVertexBuffer implements AutoCloseable {
    private final GpuBufferPool pool;
    private final int size;
    private final List<byte[]> stagedDraws = new ArrayList<>();
    private int stagedBytes;
    /** The slices of the last upload, one per staged draw. */
    public final List<GpuBufferSlice> uploaded = new ArrayList<>();

    public StagedVertexBuffer(Supplier<String> debugLabelFactory, int size) {
        this.size = size;
        this.pool = new GpuBufferPool(debugLabelFactory, GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_MAP_WRITE);
    }

    /** Stages the remaining bytes of vertices; false when they would not fit in this frame's staging size. */
    public boolean stage(ByteBuffer vertices) {
        int length = vertices.remaining();
        if (stagedBytes + length > size) return false;
        byte[] bytes = new byte[length];
        vertices.duplicate().get(bytes);
        stagedDraws.add(bytes);
        stagedBytes += length;
        return true;
    }

    public List<GpuBufferSlice> uploadDrawsToBuffers(GpuDevice device) {
        uploaded.clear();
        for (byte[] draw : stagedDraws) {
            GpuBuffer buffer = pool.acquire(device, draw.length);
            GpuBufferSlice slice = buffer.slice(0, draw.length);
            try (GpuBufferSlice.MappedView view = slice.map(false, true)) {
                view.data().put(draw);
            }
            uploaded.add(slice);
        }
        stagedDraws.clear();
        stagedBytes = 0;
        return new ArrayList<>(uploaded);
    }

    public void endFrame(GpuDevice device) {
        pool.endFrame(device);
    }

    public int availableBuffers() {
        return pool.available.size();
    }

    @Override
    public void close() {
        pool.close();
    }

    /** Recycles GPU buffers: buffers used this frame become available next frame; unused ones are freed. */
    static final class GpuBufferPool implements AutoCloseable {
        private final Supplier<String> debugLabelFactory;
        private final int usage;
        private final List<GpuBuffer> available = new ArrayList<>();
        private final List<GpuBuffer> inUse = new ArrayList<>();

        GpuBufferPool(Supplier<String> debugLabelFactory, int usage) {
            this.debugLabelFactory = debugLabelFactory;
            this.usage = usage;
        }

        GpuBuffer acquire(GpuDevice device, int requestedSize) {
            for (Iterator<GpuBuffer> iterator = available.iterator(); iterator.hasNext(); ) {
                GpuBuffer buffer = iterator.next();
                if (!buffer.isClosed() && buffer.size() >= requestedSize) {
                    iterator.remove();
                    inUse.add(buffer);
                    return buffer;
                }
            }
            GpuBuffer buffer = device.createBuffer(debugLabelFactory, usage, requestedSize);
            inUse.add(buffer);
            return buffer;
        }

        void endFrame(GpuDevice device) {
            // Buffers nobody took this frame are freed; this frame's buffers become next frame's free ones.
            available.forEach(GpuBuffer::close);
            List<GpuBuffer> released = new ArrayList<>(inUse);
            inUse.clear();
            available.clear();
            available.addAll(released);
        }

        @Override
        public void close() {
            for (GpuBuffer buffer : available) buffer.close();
            for (GpuBuffer buffer : inUse) buffer.close();
            available.clear();
            inUse.clear();
        }
    }
}
