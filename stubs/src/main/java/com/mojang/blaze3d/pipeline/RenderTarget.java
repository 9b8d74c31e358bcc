/* Stand-in for Minecraft's RenderTarget: a colour texture plus an optional depth texture, with views, drawn into. */
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public abstract class RenderTarget {
    public int width;
    public int height;
    protected final String label;
    protected final GpuFormat colorFormat;
    protected final GpuFormat depthFormat;
    public GpuTexture colorTexture;
    public GpuTextureView colorTextureView;
    public GpuTexture depthTexture;
    public GpuTextureView depthTextureView;

    protected RenderTarget(String label, GpuFormat colorFormat, GpuFormat depthFormat) {
        this.label = label;
        this.colorFormat = colorFormat;
        this.depthFormat = depthFormat;
    }

    public boolean useDepth() {
        return depthFormat != null;
    }

    public void resize(int width, int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    public void createBuffers(int width, int height) {
        GpuDevice device = RenderSystem.getDevice();
        this.width = width;
        this.height = height;
        colorTexture = device.createTexture(label + " / Color", GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_COPY_SRC
                | GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT, colorFormat, width, height, 1, 1);
        colorTextureView = device.createTextureView(colorTexture);
        if (depthFormat != null) {
            depthTexture = device.createTexture(label + " / Depth", GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_COPY_SRC
                    | GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT, depthFormat, width, height, 1, 1);
            depthTextureView = device.createTextureView(depthTexture);
        }
    }

    public void destroyBuffers() {
        if (colorTextureView != null) colorTextureView.close();
        if (colorTexture != null) colorTexture.close();
        if (depthTextureView != null) depthTextureView.close();
        if (depthTexture != null) depthTexture.close();
        colorTexture = null;
        colorTextureView = null;
        depthTexture = null;
        depthTextureView = null;
    }

    public void copyColorFrom(RenderTarget source) {
        RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(source.colorTexture, colorTexture);
    }

    public void copyDepthFrom(RenderTarget source) {
        if (source.depthTexture == null || depthTexture == null) throw new IllegalStateException("No depth texture to copy");
        RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(source.depthTexture, depthTexture);
    }

    public void clear(int argb) {
        RenderSystem.getDevice().createCommandEncoder().clearColorTexture(colorTexture, argb);
        if (depthTexture != null) RenderSystem.getDevice().createCommandEncoder().clearDepthTexture(depthTexture, 1.0);
    }
}
