/* Stand-in for RenderPearl's RenderPass: binds a pipeline and its uniforms and draws. This one records everything
   so a caller can read back what was drawn. */
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

public class RenderPass implements AutoCloseable {
    public final String label;
    public final GpuTextureView colorTarget;
    public final Optional<Integer> clearColor;
    public final GpuTextureView depthTarget;
    public final OptionalDouble clearDepth;
    /** The pipeline set last (null until setPipeline). */
    public RenderPipeline pipeline;
    /** Bound uniforms by name: a GpuBufferSlice, or a SampledTexture. */
    public final Map<String, Object> uniforms = new LinkedHashMap<>();
    public final Map<Integer, GpuBuffer> vertexBuffers = new LinkedHashMap<>();
    public GpuBuffer indexBuffer;
    public final List<Draw> draws = new ArrayList<>();
    private boolean closed;

    public RenderPass(String label, GpuTextureView colorTarget, Optional<Integer> clearColor,
            GpuTextureView depthTarget, OptionalDouble clearDepth) {
        this.label = label;
        this.colorTarget = colorTarget;
        this.clearColor = clearColor;
        this.depthTarget = depthTarget;
        this.clearDepth = clearDepth;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("Render pass already closed: " + label);
    }

    public void setPipeline(CompiledRenderPipeline pipeline) {
        checkOpen();
        this.pipeline = pipeline.info();
    }

    public void setPipeline(RenderPipeline pipeline) {
        checkOpen();
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuTextureView texture, GpuSampler sampler) {
        checkOpen();
        uniforms.put(name, new SampledTexture(texture, sampler));
    }

    public void setUniform(String name, GpuBuffer buffer) {
        setUniform(name, buffer.slice());
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        checkOpen();
        uniforms.put(name, slice);
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        checkOpen();
        vertexBuffers.put(slot, buffer);
    }

    public void setIndexBuffer(GpuBuffer buffer) {
        checkOpen();
        indexBuffer = buffer;
    }

    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        checkOpen();
        if (pipeline == null) throw new IllegalStateException("No pipeline set in render pass " + label);
        draws.add(new Draw(pipeline, new LinkedHashMap<>(uniforms), vertexCount, instanceCount, firstVertex, firstInstance));
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    /** A texture bound with its sampler. */
    public record SampledTexture(GpuTextureView view, GpuSampler sampler) {
    }

    /** One recorded draw call with the pipeline and uniforms bound at that time. */
    public record Draw(RenderPipeline pipeline, Map<String, Object> uniforms, int vertexCount, int instanceCount,
            int firstVertex, int firstInstance) {
    }
}
