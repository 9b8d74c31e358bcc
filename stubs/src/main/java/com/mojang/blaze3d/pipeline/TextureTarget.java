/* Stand-in for Minecraft's TextureTarget: an off-screen RenderTarget of a given size and formats. */
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, GpuFormat colorFormat, GpuFormat depthFormat) {
        super(label, colorFormat, depthFormat);
        createBuffers(width, height);
    }

    public TextureTarget(String label, int width, int height, boolean useDepth) {
        this(label, width, height, GpuFormat.RGBA8_UNORM, useDepth ? GpuFormat.DEPTH32_FLOAT : null);
    }
}
