/* Stand-in for Minecraft's LevelRenderer: renders one frame of the level: extract, lightmap, fog, sky, clouds,
   per-frame transforms and the geometry submitted to the SubmitNodeStorage (staged and uploaded). */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.RecordingVertexConsumer;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.device.GpuDevice;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import org.joml.Matrix4f;

public class LevelRenderer implements AutoCloseable {
    public static final int VERTEX_BYTES = 36;

    private final RenderTarget target;
    private final LevelRenderState levelRenderState;
    private final LevelExtractor levelExtractor;
    private final FogRenderer fogRenderer = new FogRenderer();
    private final SkyRenderer skyRenderer;
    private final CloudRenderer cloudRenderer = new CloudRenderer();
    private final Lightmap lightmap = new Lightmap();
    private final DynamicGpuDataStorageMapped transforms = new DynamicGpuDataStorageMapped("Dynamic Transforms UBO", 160, GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, 16);
    private final StagedVertexBuffer stagedGeometry = new StagedVertexBuffer(() -> "Staged level geometry", 1 << 20);
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();
    /**
     * Minecraft takes the render distance from the game options each frame, but this stub reads
     * this public field, which stays 12 unless a caller changes it.
     */
    public int renderDistanceChunks = 12;
    /** Frames rendered so far, and the transform slice and geometry slices of the last one. */
    public int frames;
    public GpuBufferSlice lastTransforms;
    public List<GpuBufferSlice> lastGeometry = List.of();
    /** Called each frame to submit world geometry (entities, items) before it is staged; set by the game. */
    public Consumer<SubmitNodeCollector> worldSubmitter;

    public LevelRenderer(RenderTarget target, LevelRenderState levelRenderState) {
        this.target = target;
        this.levelRenderState = levelRenderState;
        this.levelExtractor = new LevelExtractor(levelRenderState);
        this.skyRenderer = new SkyRenderer(target);
    }

    public void setLevel(ClientLevel level) {
        levelExtractor.setLevel(level);
    }

    public LevelExtractor levelExtractor() {
        return levelExtractor;
    }

    public LevelRenderState levelRenderState() {
        return levelRenderState;
    }

    public FogRenderer fogRenderer() {
        return fogRenderer;
    }

    public SkyRenderer skyRenderer() {
        return skyRenderer;
    }

    public CloudRenderer cloudRenderer() {
        return cloudRenderer;
    }

    public Lightmap lightmap() {
        return lightmap;
    }

    public DynamicGpuDataStorageMapped transforms() {
        return transforms;
    }

    public StagedVertexBuffer stagedGeometry() {
        return stagedGeometry;
    }

    /** Where this frame's world geometry is submitted (entity renderers, item renderers...). */
    public SubmitNodeStorage submitNodeStorage() {
        return submitNodeStorage;
    }

    /**
     * This stub handles only the sky, the clouds and submitted custom geometry. Unlike Minecraft's
     * LevelRenderer, it renders no chunk sections, block entities, particles, weather or outlines.
     */
    public void renderLevel(DeltaTracker deltaTracker, Camera camera) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        levelExtractor.extract(deltaTracker, camera, partialTick);
        lightmap.render(partialTick);
        FogData fog = fogRenderer.setupFog(camera, renderDistanceChunks, deltaTracker, 0f, levelExtractor.level());
        fogRenderer.updateBuffer(fog);
        GpuBufferSlice fogSlice = fogRenderer.getBuffer(true);
        skyRenderer.render(fogSlice, levelRenderState.skyRenderState);
        cloudRenderer.prepare(levelRenderState.cloudColor, null, levelRenderState.cloudHeight, renderDistanceChunks,
                levelRenderState.cameraRenderState.pos, levelRenderState.gameTime, partialTick);
        cloudRenderer.render(target, fogSlice);
        Matrix4f modelView = new Matrix4f(levelRenderState.cameraRenderState.viewRotationMatrix);
        lastTransforms = transforms.writeData(buffer -> {
            modelView.get(buffer.position(), buffer);
            buffer.position(buffer.position() + 64);
        });
        if (worldSubmitter != null) worldSubmitter.accept(submitNodeStorage);
        renderSubmittedGeometry();
        frames++;
    }

    /** Packs the submitted custom geometry (36 bytes a vertex) into staged vertex buffers and uploads them. */
    private void renderSubmittedGeometry() {
        // This stub ignores item submissions. It uploads the custom geometry but only keeps the
        // slices in lastGeometry and issues no draw call for them, whereas Minecraft draws what is
        // submitted.
        GpuDevice device = RenderSystem.getDevice();
        for (SubmitNodeStorage.CustomGeometrySubmit submit : submitNodeStorage.customGeometry) {
            List<RecordingVertexConsumer.Vertex> vertices = submit.vertices().vertices;
            if (vertices.isEmpty()) continue;
            ByteBuffer bytes = ByteBuffer.allocate(vertices.size() * VERTEX_BYTES).order(ByteOrder.nativeOrder());
            for (RecordingVertexConsumer.Vertex vertex : vertices) {
                bytes.putFloat(vertex.x).putFloat(vertex.y).putFloat(vertex.z).putInt(vertex.color)
                        .putFloat(vertex.u).putFloat(vertex.v).putInt(vertex.overlay).putInt(vertex.light)
                        .putInt(packNormal(vertex.normalX, vertex.normalY, vertex.normalZ));
            }
            bytes.flip();
            stagedGeometry.stage(bytes);
        }
        lastGeometry = stagedGeometry.uploadDrawsToBuffers(device);
    }

    private static int packNormal(float x, float y, float z) {
        return ((int) (x * 127f) & 0xFF) | ((int) (y * 127f) & 0xFF) << 8 | ((int) (z * 127f) & 0xFF) << 16;
    }

    /** Ends the frame: rotates the per-frame rings and recycles staging buffers; clears the submissions. */
    public void endFrame() {
        fogRenderer.endFrame();
        transforms.endFrame();
        stagedGeometry.endFrame(RenderSystem.getDevice());
        submitNodeStorage.clear();
    }

    @Override
    public void close() {
        fogRenderer.close();
        skyRenderer.close();
        cloudRenderer.close();
        lightmap.close();
        transforms.close();
        stagedGeometry.close();
    }
}
