/* Stand-in for Minecraft's AbstractTexture: a GPU texture with its view and sampler, owned by the TextureManager. */
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture gpuTexture;
    protected GpuTextureView gpuTextureView;
    protected GpuSampler gpuSampler;
    private boolean closed;

    /** The GPU texture, or null once closed. */
    public GpuTexture getTexture() {
        return gpuTexture;
    }

    /** The texture view, or null once closed. */
    public GpuTextureView getTextureView() {
        return gpuTextureView;
    }

    public GpuSampler getSampler() {
        return gpuSampler;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        if (gpuTextureView != null) gpuTextureView.close();
        if (gpuTexture != null) gpuTexture.close();
        gpuTextureView = null;
        gpuTexture = null;
    }
}
