/* Stand-in for RenderPearl's GpuSampler: how a texture is sampled (wrap and filter). */
package com.mojang.renderpearl.api.textures;

public class GpuSampler implements AutoCloseable {
    private final AddressMode addressModeU;
    private final AddressMode addressModeV;
    private final FilterMode minFilter;
    private final FilterMode magFilter;
    private boolean closed;

    public GpuSampler(AddressMode addressModeU, AddressMode addressModeV, FilterMode minFilter, FilterMode magFilter) {
        this.addressModeU = addressModeU;
        this.addressModeV = addressModeV;
        this.minFilter = minFilter;
        this.magFilter = magFilter;
    }

    public AddressMode getAddressModeU() {
        return addressModeU;
    }

    public AddressMode getAddressModeV() {
        return addressModeV;
    }

    public FilterMode getMinFilter() {
        return minFilter;
    }

    public FilterMode getMagFilter() {
        return magFilter;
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
        return "GpuSampler[" + addressModeU + "/" + addressModeV + ", " + minFilter + "/" + magFilter + "]";
    }
}
