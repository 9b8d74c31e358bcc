/* Stand-in for RenderPearl's GpuFormat: the texel formats a GPU texture can have. */
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM(4, false),
    R8_UNORM(1, false),
    RGBA16_FLOAT(8, false),
    DEPTH24_STENCIL8(4, true),
    DEPTH32_FLOAT(4, true);

    private final int pixelSize;
    private final boolean depth;

    GpuFormat(int pixelSize, boolean depth) {
        this.pixelSize = pixelSize;
        this.depth = depth;
    }

    public int pixelSize() {
        return pixelSize;
    }

    public boolean hasDepthAspect() {
        return depth;
    }

    public boolean hasColorAspect() {
        return !depth;
    }
}
