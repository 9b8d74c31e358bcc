/* Stand-in for Minecraft's RenderSystem: the global GPU device, sampler cache, compiled pipelines and default
   uniforms. The device is a recording CPU device, or an OpenGL one (EGL, offscreen) when journeyclient.render.egl=true. */
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.SamplerCache;
import java.util.IdentityHashMap;
import java.util.Map;

public final class RenderSystem {
    private static GpuDevice device;
    private static SamplerCache samplerCache;
    private static final Map<RenderPipeline, CompiledRenderPipeline> COMPILED = new IdentityHashMap<>();
    private static GpuBuffer projectionBuffer;
    private static GpuBuffer globalsBuffer;

    private RenderSystem() {
    }

    public static synchronized GpuDevice getDevice() {
        if (device == null) device = com.mojang.renderpearl.backend.opengl.GlDevice.createOrCpu();
        return device;
    }

    /** Replaces the device (e.g. with one backed by a real context); resets what was built on the old one. */
    public static synchronized void setDevice(GpuDevice newDevice) {
        device = newDevice;
        samplerCache = null;
        COMPILED.clear();
        projectionBuffer = null;
        globalsBuffer = null;
    }

    public static synchronized SamplerCache getSamplerCache() {
        if (samplerCache == null) samplerCache = new SamplerCache();
        return samplerCache;
    }

    public static synchronized CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return COMPILED.computeIfAbsent(pipeline, CompiledRenderPipeline::new);
    }

    /** Binds the uniforms every pipeline gets: "Projection" and "Globals". */
    public static synchronized void bindDefaultUniforms(RenderPass pass) {
        if (projectionBuffer == null) projectionBuffer = getDevice().createBuffer(() -> "Projection", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 64);
        if (globalsBuffer == null) globalsBuffer = getDevice().createBuffer(() -> "Globals", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 64);
        pass.setUniform("Projection", projectionBuffer);
        pass.setUniform("Globals", globalsBuffer);
    }

    public static boolean isOnRenderThread() {
        return true;
    }

    public static void assertOnRenderThread() {
    }
}
