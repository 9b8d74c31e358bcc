/* Stand-in for Minecraft's mapped dynamic GPU data storage: a ring buffer cut into fixed-size blocks; each write maps
   the next free block(s), lets the data write itself, and returns the slice(s). Grows (doubling) when full. */
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DynamicGpuDataStorageMapped implements DynamicGpuDataStorage {
    private final String label;
    private final int blockSize;
    private final int usage;
    private int capacity;
    private MappableRingBuffer ring;
    private final List<MappableRingBuffer> retired = new ArrayList<>();
    private int nextBlock;

    public DynamicGpuDataStorageMapped(String label, int size, int usage, int capacity) {
        this.label = label;
        // Each block is rounded up to a fixed multiple of 256 bytes, so a 48-byte block takes 256.
        // Vanilla rounds to the GPU device's uniform offset alignment instead, and that alignment
        // can be smaller.
        this.blockSize = (size + 255) / 256 * 256;
        this.usage = usage;
        this.capacity = Math.max(1, capacity);
        this.ring = new MappableRingBuffer(() -> label, usage, blockSize * this.capacity);
    }

    public int capacity() {
        return capacity;
    }

    public int blockSize() {
        return blockSize;
    }

    public MappableRingBuffer ring() {
        return ring;
    }

    private void reserve(int blocks) {
        if (nextBlock + blocks > capacity) {
            int newCapacity = capacity;
            while (nextBlock + blocks > newCapacity) newCapacity *= 2;
            resizeBuffers(newCapacity);
        }
    }

    private void resizeBuffers(int newCapacity) {
        // Slices already handed out this frame stay valid: the old ring is closed at the end of the frame.
        retired.add(ring);
        capacity = newCapacity;
        nextBlock = 0;
        ring = new MappableRingBuffer(() -> label, usage, blockSize * newCapacity);
    }

    @Override
    public GpuBufferSlice writeData(DynamicGpuData data) {
        reserve(1);
        GpuBufferSlice slice = ring.currentBuffer().slice((long) nextBlock * blockSize, blockSize);
        try (GpuBufferSlice.MappedView view = slice.map(false, true)) {
            data.write(view.data());
        }
        nextBlock++;
        return slice;
    }

    @Override
    public GpuBufferSlice[] writeData(DynamicGpuData[] data) {
        reserve(data.length);
        GpuBufferSlice whole = ring.currentBuffer().slice((long) nextBlock * blockSize, (long) data.length * blockSize);
        GpuBufferSlice[] slices = new GpuBufferSlice[data.length];
        try (GpuBufferSlice.MappedView view = whole.map(false, true)) {
            for (int i = 0; i < data.length; i++) {
                data[i].write(view.data().position(i * blockSize).slice().order(view.data().order()));
                slices[i] = whole.slice((long) i * blockSize, blockSize);
            }
        }
        nextBlock += data.length;
        return slices;
    }

    @Override
    public GpuBufferSlice writeDataBatched(List<DynamicGpuData> data) {
        reserve(data.size());
        GpuBufferSlice whole = ring.currentBuffer().slice((long) nextBlock * blockSize, (long) data.size() * blockSize);
        try (GpuBufferSlice.MappedView view = whole.map(false, true)) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).write(view.data().position(i * blockSize).slice().order(view.data().order()));
            }
        }
        nextBlock += data.size();
        return whole;
    }

    @Override
    public GpuBufferSlice[] writeDataBatchedMultiple(List<DynamicGpuData> data) {
        reserve(data.size());
        GpuBufferSlice whole = ring.currentBuffer().slice((long) nextBlock * blockSize, (long) data.size() * blockSize);
        GpuBufferSlice[] slices = new GpuBufferSlice[data.size()];
        try (GpuBufferSlice.MappedView view = whole.map(false, true)) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).write(view.data().position(i * blockSize).slice().order(view.data().order()));
                slices[i] = whole.slice((long) i * blockSize, blockSize);
            }
        }
        nextBlock += data.size();
        return slices;
    }

    @Override
    public void endFrame() {
        nextBlock = 0;
        ring.rotate();
        retired.forEach(MappableRingBuffer::close);
        retired.clear();
    }

    @Override
    public void close() {
        retired.forEach(MappableRingBuffer::close);
        retired.clear();
        ring.close();
    }
}
