/* Stand-in for Minecraft's MainTarget: the window's main colour + depth RenderTarget. */
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super("Main", GpuFormat.RGBA8_UNORM, GpuFormat.DEPTH32_FLOAT);
        createBuffers(width, height);
    }
}
