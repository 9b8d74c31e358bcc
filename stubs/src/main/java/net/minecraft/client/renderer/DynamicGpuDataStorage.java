/* Stand-in for Minecraft's dynamic GPU data storage: per-frame blocks of uniform data (e.g. transforms) written into
   GPU buffers, each write handing back the slice that holds it. */
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;
import java.util.List;

public interface DynamicGpuDataStorage extends AutoCloseable {
    GpuBufferSlice writeData(DynamicGpuData data);

    GpuBufferSlice[] writeData(DynamicGpuData[] data);

    GpuBufferSlice writeDataBatched(List<DynamicGpuData> data);

    GpuBufferSlice[] writeDataBatchedMultiple(List<DynamicGpuData> data);

    void endFrame();

    @Override
    void close();

    /** One block of data that knows how to write itself (std140) into a mapped buffer. */
    @FunctionalInterface
    interface DynamicGpuData {
        void write(ByteBuffer buffer);
    }
}
