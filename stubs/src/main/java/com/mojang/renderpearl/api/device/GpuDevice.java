/* Stand-in for RenderPearl's GpuDevice: creates buffers, textures and the command encoder. This one is a recording
   CPU device: buffer bytes live in CPU ByteBuffers, texels in int arrays, and everything created is kept in lists. */
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class GpuDevice implements AutoCloseable {
    /** Every buffer this device created, in order. */
    public final List<GpuBuffer> buffers = new ArrayList<>();
    /** Every texture this device created, in order. */
    public final List<GpuTexture> textures = new ArrayList<>();
    private final DeviceInfo deviceInfo;
    private final CommandEncoder encoder = new CommandEncoder(this);
    private boolean closed;

    public GpuDevice() {
        this(new DeviceInfo("CPU recording device", false));
    }

    public GpuDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getUniformOffsetAlignment() {
        return 256;
    }

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        GpuBuffer buffer = new GpuBuffer(label == null ? null : label.get(), usage, size);
        buffers.add(buffer);
        return buffer;
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = createBuffer(label, usage, data.remaining());
        buffer.data.put(0, data, data.position(), data.remaining());
        buffer.written(0, buffer.data.duplicate());
        return buffer;
    }

    public GpuTexture createTexture(String label, int usage, GpuFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Texture size must be positive: " + width + "x" + height);
        GpuTexture texture = new GpuTexture(label, usage, format, width, height, depthOrLayers, mipLevels);
        textures.add(texture);
        return texture;
    }

    public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        return createTexture(label == null ? null : label.get(), usage, format, width, height, depthOrLayers, mipLevels);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return createTextureView(texture, 0, texture.getMipLevels());
    }

    public GpuTextureView createTextureView(GpuTexture texture, int baseMipLevel, int mipLevels) {
        return new GpuTextureView(texture, baseMipLevel, mipLevels);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
