/* Stand-in for Minecraft's SkyRenderer: draws the vanilla sky (a recorded pass with the sky colour) into the main
   render target. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import java.util.Optional;
import java.util.OptionalDouble;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class SkyRenderer implements AutoCloseable {
    private final RenderTarget renderTarget;
    private final MappableRingBuffer skyInfo;
    /** How many times the vanilla sky was drawn, and with which colour last. */
    public int vanillaSkyDraws;
    public Vector3fc lastSkyColor;

    public SkyRenderer(RenderTarget renderTarget) {
        this.renderTarget = renderTarget;
        this.skyInfo = new MappableRingBuffer(() -> "Sky info", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, 16);
    }

    public RenderTarget renderTarget() {
        return renderTarget;
    }

    public void render(GpuBufferSlice fog, SkyRenderState state) {
        Vector3fc color = state.skyColor == null ? new Vector3f() : state.skyColor;
        try (GpuBufferSlice.MappedView view = skyInfo.currentBuffer().slice().map(false, true)) {
            view.data().putFloat(color.x()).putFloat(color.y()).putFloat(color.z()).putFloat(1f);
        }
        if (renderTarget.colorTextureView != null) {
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Sky",
                    renderTarget.colorTextureView, Optional.empty(), renderTarget.depthTextureView, OptionalDouble.empty())) {
                pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.SKY));
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform("Fog", fog);
                pass.setUniform("SkyInfo", skyInfo.currentBuffer());
                pass.draw(3, 1, 0, 0);
            }
            // The vanilla sky fills the target with its colour.
            int argb = 0xFF000000 | Math.round(clamp(color.x()) * 255) << 16 | Math.round(clamp(color.y()) * 255) << 8
                    | Math.round(clamp(color.z()) * 255);
            // Minecraft draws the sky with its sun, moon and stars. This stub instead clears the
            // whole colour texture to the single sky colour.
            RenderSystem.getDevice().createCommandEncoder().clearColorTexture(renderTarget.colorTexture, argb);
        }
        skyInfo.rotate();
        lastSkyColor = new Vector3f(color);
        vanillaSkyDraws++;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    @Override
    public void close() {
        skyInfo.close();
    }
}
