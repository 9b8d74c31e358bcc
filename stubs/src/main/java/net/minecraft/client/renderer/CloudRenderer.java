/* Stand-in for Minecraft's CloudRenderer: each frame it writes cloud cell geometry and the cloud uniforms into
   ring buffers, then draws the clouds. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import net.minecraft.client.CloudStatus;
import net.minecraft.world.phys.Vec3;

public class CloudRenderer implements AutoCloseable {
    public static final int UBO_SIZE = 48;
    public static final int CELL_BYTES = 4;
    public static final int MAX_CELLS = 1024;

    private final MappableRingBuffer ubo;
    private final MappableRingBuffer cells;
    /** Values of the last prepare, for a caller to read back. */
    public int lastColor;
    public int lastCellCount;
    public float lastHeight;
    public int prepares;

    public CloudRenderer() {
        ubo = new MappableRingBuffer(() -> "Cloud UBO", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, UBO_SIZE);
        cells = new MappableRingBuffer(() -> "Cloud cells", GpuBuffer.USAGE_UNIFORM_TEXEL_BUFFER | GpuBuffer.USAGE_MAP_WRITE,
                MAX_CELLS * CELL_BYTES);
    }

    public MappableRingBuffer ubo() {
        return ubo;
    }

    /**
     * The status argument is never read in this stub, so every cloud setting writes the same
     * cells, whereas Minecraft builds flat cells for FAST clouds and full boxes for FANCY.
     */
    public void prepare(int cloudColor, CloudStatus status, float cloudHeight, int cloudRange, Vec3 cameraPosition,
            long gameTime, float partialTick) {
        double drift = (gameTime + partialTick) * 0.03;
        double cloudX = cameraPosition.x + drift;
        double cloudZ = cameraPosition.z + 0.33;
        int cellX = (int) Math.floor(cloudX / 12.0);
        int cellZ = (int) Math.floor(cloudZ / 12.0);
        int radius = Math.max(1, Math.min(cloudRange, 15));
        int cellCount = 0;
        try (GpuBufferSlice.MappedView view = cells.currentBuffer().map(false, true)) {
            ByteBuffer data = view.data();
            for (int dz = -radius; dz <= radius && cellCount < MAX_CELLS; dz++) {
                for (int dx = -radius; dx <= radius && cellCount < MAX_CELLS; dx++) {
                    // A plain hash pattern decides which cells hold a cloud.
                    int hash = (cellX + dx) * 73856093 ^ (cellZ + dz) * 19349663;
                    // This stub chooses cloud cells from a fixed hash of the cell coordinates,
                    // unlike Minecraft, which reads them from the clouds texture.
                    if ((hash >>> 7 & 3) != 0) continue;
                    data.put((byte) (dx + radius)).put((byte) (dz + radius)).put((byte) 1).put((byte) 0);
                    cellCount++;
                }
            }
        }
        try (GpuBufferSlice.MappedView view = ubo.currentBuffer().map(false, true)) {
            Std140Builder.intoBuffer(view.data())
                    .putVec4(((cloudColor >> 16) & 0xFF) / 255f, ((cloudColor >> 8) & 0xFF) / 255f, (cloudColor & 0xFF) / 255f,
                            ((cloudColor >>> 24) & 0xFF) / 255f)
                    .putVec3((float) (cellX * 12 - cloudX), (float) (cloudHeight - cameraPosition.y), (float) (cellZ * 12 - cloudZ))
                    .putVec3(12f, 4f, 12f);
        }
        lastColor = cloudColor;
        lastCellCount = cellCount;
        lastHeight = cloudHeight;
        prepares++;
    }

    public void render(RenderTarget target, GpuBufferSlice fog) {
        if (target.colorTextureView == null) return;
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "Clouds", target.colorTextureView, Optional.empty(), target.depthTextureView, OptionalDouble.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.CLOUDS));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("Fog", fog);
            pass.setUniform("CloudInfo", ubo.currentBuffer());
            pass.draw(36 * Math.max(lastCellCount, 0), 1, 0, 0);
        }
        ubo.rotate();
        cells.rotate();
    }

    @Override
    public void close() {
        ubo.close();
        cells.close();
    }
}
