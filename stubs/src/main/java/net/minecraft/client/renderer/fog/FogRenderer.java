/* Stand-in for Minecraft's FogRenderer: computes the frame's FogData and packs it (std140) into a fog uniform
   ring buffer that world passes bind. */
package net.minecraft.client.renderer.fog;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MappableRingBuffer;
import org.joml.Vector4f;

public class FogRenderer implements AutoCloseable {
    public static final int FOG_UBO_SIZE = 48;

    private final MappableRingBuffer regularBuffer;
    private final GpuBuffer emptyBuffer;
    /** The last FogData returned by setupFog, and how many times updateBuffer ran its vanilla body. */
    public FogData lastFog;
    public int vanillaUploads;

    public FogRenderer() {
        regularBuffer = new MappableRingBuffer(() -> "Fog UBO", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, FOG_UBO_SIZE);
        emptyBuffer = RenderSystem.getDevice().createBuffer(() -> "Empty fog", GpuBuffer.USAGE_UNIFORM, FOG_UBO_SIZE);
    }

    public MappableRingBuffer regularBuffer() {
        return regularBuffer;
    }

    public GpuBufferSlice getBuffer(boolean enabled) {
        return enabled ? regularBuffer.currentBuffer().slice(0, FOG_UBO_SIZE) : emptyBuffer.slice(0, FOG_UBO_SIZE);
    }

    public FogData setupFog(Camera camera, int renderDistanceChunks, DeltaTracker deltaTracker, float darkenWorldAmount,
            ClientLevel level) {
        // Camera, delta tracker and level are ignored. The fog colour is a fixed light blue dimmed
        // by darkenWorldAmount, and environmental fog is pushed to Float.MAX_VALUE so that it
        // never starts. Minecraft takes the colour from the biome and adds water, lava, blindness
        // and similar fog.
        float renderDistance = renderDistanceChunks * 16f;
        FogData fog = new FogData();
        float brightness = 1f - darkenWorldAmount;
        fog.color.set(0.75f * brightness, 0.85f * brightness, 1.0f * brightness, 1f);
        fog.environmentalStart = Float.MAX_VALUE;
        fog.environmentalEnd = Float.MAX_VALUE;
        fog.renderDistanceStart = Math.max(0f, renderDistance - Math.min(renderDistance * 0.1f, 16f));
        fog.renderDistanceEnd = renderDistance;
        fog.skyEnd = renderDistance;
        fog.cloudEnd = renderDistanceChunks * 16f * 2f;
        lastFog = fog;
        return fog;
    }

    public void updateBuffer(FogData fog) {
        try (GpuBufferSlice.MappedView view = regularBuffer.currentBuffer().map(false, true)) {
            updateBuffer(view.data(), 0, fog.color, fog.environmentalStart, fog.environmentalEnd, fog.renderDistanceStart,
                    fog.renderDistanceEnd, fog.skyEnd, fog.cloudEnd);
        }
        vanillaUploads++;
    }

    private void updateBuffer(ByteBuffer buffer, int offset, Vector4f color, float environmentalStart,
            float environmentalEnd, float renderDistanceStart, float renderDistanceEnd, float skyEnd, float cloudEnd) {
        ByteBuffer target = buffer.duplicate().order(buffer.order());
        target.position(buffer.position() + offset);
        Std140Builder.intoBuffer(target)
                .putVec4(color)
                .putFloat(environmentalStart)
                .putFloat(environmentalEnd)
                .putFloat(renderDistanceStart)
                .putFloat(renderDistanceEnd)
                .putFloat(skyEnd)
                .putFloat(cloudEnd);
    }

    /** Reads the packed fog block back from a buffer slice (for tests and the stand-in's passes). */
    public static FogData readBuffer(GpuBufferSlice slice) {
        ByteBuffer data = slice.buffer().data.duplicate().order(slice.buffer().data.order());
        data.position(Math.toIntExact(slice.offset()));
        FogData fog = new FogData();
        fog.color.set(data.getFloat(), data.getFloat(), data.getFloat(), data.getFloat());
        fog.environmentalStart = data.getFloat();
        fog.environmentalEnd = data.getFloat();
        fog.renderDistanceStart = data.getFloat();
        fog.renderDistanceEnd = data.getFloat();
        fog.skyEnd = data.getFloat();
        fog.cloudEnd = data.getFloat();
        return fog;
    }

    public void endFrame() {
        regularBuffer.rotate();
    }

    @Override
    public void close() {
        regularBuffer.close();
        emptyBuffer.close();
    }
}
