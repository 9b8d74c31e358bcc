/* Stand-in for Minecraft's Lightmap: each frame it writes the lightmap uniforms into a ring buffer and renders the
   16x16 light texture (here on the CPU) that world shaders sample by packed light coordinates. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import java.util.Optional;
import java.util.OptionalDouble;

public class Lightmap implements AutoCloseable {
    public static final int TEXTURE_SIZE = 16;
    public static final int LIGHTMAP_UBO_SIZE = 48;

    private final MappableRingBuffer ubo;
    private final GpuTexture texture;
    private final GpuTextureView textureView;
    /** Inputs of the next render. */
    public float skyBrightness = 1.0f;
    public float blockFactor = 1.5f;
    public float gamma = 0.5f;
    public float darknessScale;
    /** Frames rendered so far. */
    public int renders;

    public Lightmap() {
        ubo = new MappableRingBuffer(() -> "Lightmap UBO", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, LIGHTMAP_UBO_SIZE);
        GpuDevice device = RenderSystem.getDevice();
        texture = device.createTexture("Light Texture", GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT
                | GpuTexture.USAGE_COPY_DST, GpuFormat.RGBA8_UNORM, TEXTURE_SIZE, TEXTURE_SIZE, 1, 1);
        textureView = device.createTextureView(texture);
    }

    public GpuTextureView getTextureView() {
        return textureView;
    }

    public GpuTexture getTexture() {
        return texture;
    }

    public MappableRingBuffer ubo() {
        return ubo;
    }

    public void render(float partialTick) {
        try (GpuBufferSlice.MappedView view = ubo.currentBuffer().map(false, true)) {
            Std140Builder.intoBuffer(view.data())
                    .putFloat(skyBrightness)
                    .putFloat(blockFactor)
                    .putFloat(gamma)
                    .putFloat(darknessScale)
                    .putVec3(1.0f, 1.0f, 1.0f)
                    .putFloat(partialTick);
        }
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "Update light", textureView, Optional.empty(), null, OptionalDouble.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.LIGHTMAP));
            pass.setUniform("LightmapInfo", ubo.currentBuffer());
            pass.draw(3, 1, 0, 0);
        }
        // The lightmap "shader", run on the CPU: brightness grows with block and sky light.
        for (int sky = 0; sky < TEXTURE_SIZE; sky++) {
            for (int block = 0; block < TEXTURE_SIZE; block++) {
                // This brightness curve is simplified. Vanilla's lightmap shader also mixes in sky
                // and ambient light colours, block-light flicker and night vision, so the pixel
                // values here will not match the game's.
                float skyLight = sky / 15f * skyBrightness;
                float blockLight = Math.min(1f, block / 15f * blockFactor / 1.5f);
                float value = Math.max(skyLight, blockLight) * (1f - darknessScale);
                value = value + (1f - value) * gamma * 0.1f * value;
                int channel = Math.round(Math.min(1f, value) * 255f);
                texture.setPixel(block, sky, 0xFF000000 | channel << 16 | channel << 8 | channel);
            }
        }
        ubo.rotate();
        renders++;
    }

    @Override
    public void close() {
        ubo.close();
        textureView.close();
        texture.close();
    }
}
