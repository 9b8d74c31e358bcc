/* Stand-in for RenderPearl's GpuTexture: a GPU texture; this stand-in keeps its texels as ARGB ints in memory. */
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

public class GpuTexture implements AutoCloseable {
    public static final int USAGE_COPY_DST = 1;
    public static final int USAGE_COPY_SRC = 2;
    public static final int USAGE_TEXTURE_BINDING = 4;
    public static final int USAGE_RENDER_ATTACHMENT = 8;
    public static final int USAGE_CUBEMAP_COMPATIBLE = 16;

    private final String label;
    private final int usage;
    private final GpuFormat format;
    private int width;
    private int height;
    private final int depthOrLayers;
    private final int mipLevels;
    /** Level 0 texels, row-major, ARGB for colour formats; depth values as float bits for depth formats. */
    public int[] pixels;
    /** How many times texels were written into this texture. */
    public int uploads;
    private boolean closed;

    public GpuTexture(String label, int usage, GpuFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        this.label = label;
        this.usage = usage;
        this.format = format;
        this.width = width;
        this.height = height;
        this.depthOrLayers = depthOrLayers;
        this.mipLevels = mipLevels;
        this.pixels = new int[width * height];
    }

    public String getLabel() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public GpuFormat getFormat() {
        return format;
    }

    public int getWidth(int mipLevel) {
        return Math.max(1, width >> mipLevel);
    }

    public int getHeight(int mipLevel) {
        return Math.max(1, height >> mipLevel);
    }

    public int getDepthOrLayers() {
        return depthOrLayers;
    }

    public int getMipLevels() {
        return mipLevels;
    }

    public int getPixel(int x, int y) {
        return pixels[x + y * width];
    }

    public void setPixel(int x, int y, int value) {
        pixels[x + y * width] = value;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "GpuTexture[" + label + ", " + format + " " + width + "x" + height + (closed ? ", closed" : "") + "]";
    }
}
