/* Stand-in for Minecraft's MappableRingBuffer: a few same-sized GPU buffers used in turn, one per frame, so a
   buffer is not rewritten while the GPU may still read it. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.device.GpuDevice;
import java.util.function.Supplier;

public class MappableRingBuffer implements AutoCloseable {
    public static final int BUFFER_COUNT = 3;

    private final GpuBuffer[] buffers = new GpuBuffer[BUFFER_COUNT];
    private int current;
    private boolean closed;

    public MappableRingBuffer(Supplier<String> label, int usage, int size) {
        GpuDevice device = RenderSystem.getDevice();
        for (int i = 0; i < BUFFER_COUNT; i++) {
            int index = i;
            buffers[i] = device.createBuffer(() -> label.get() + " #" + index, usage, size);
        }
    }

    public GpuBuffer currentBuffer() {
        if (closed) throw new IllegalStateException("Ring buffer already closed");
        return buffers[current];
    }

    public GpuBuffer[] buffers() {
        return buffers.clone();
    }

    public int currentIndex() {
        return current;
    }

    public void rotate() {
        current = (current + 1) % BUFFER_COUNT;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        for (GpuBuffer buffer : buffers) buffer.close();
    }
}
