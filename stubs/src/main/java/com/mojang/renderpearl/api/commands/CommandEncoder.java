/* Stand-in for RenderPearl's CommandEncoder: opens render passes and writes buffers and textures. This one applies
   writes to the CPU copies at once and records every pass and write. */
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

public class CommandEncoder {
    private final GpuDevice device;
    /** Every render pass opened, in order. */
    public final List<RenderPass> renderPasses = new ArrayList<>();
    /** Every explicit buffer write, in order. */
    public final List<BufferWrite> bufferWrites = new ArrayList<>();
    /** Every texture written (uploads and copies), in order. */
    public final List<GpuTexture> textureWrites = new ArrayList<>();

    public CommandEncoder(GpuDevice device) {
        this.device = device;
    }

    public GpuDevice device() {
        return device;
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, Optional<Integer> clearColor) {
        return createRenderPass(label, colorTexture, clearColor, null, OptionalDouble.empty());
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTexture, Optional<Integer> clearColor,
            GpuTextureView depthTexture, OptionalDouble clearDepth) {
        if (colorTexture.isClosed() || colorTexture.texture().isClosed()) {
            throw new IllegalStateException("Colour target is closed");
        }
        RenderPass pass = new RenderPass(label.get(), colorTexture, clearColor, depthTexture, clearDepth);
        clearColor.ifPresent(argb -> Arrays.fill(colorTexture.texture().pixels, argb));
        if (depthTexture != null && clearDepth.isPresent()) {
            Arrays.fill(depthTexture.texture().pixels, Float.floatToIntBits((float) clearDepth.getAsDouble()));
        }
        renderPasses.add(pass);
        return pass;
    }

    /** Copies data's remaining bytes (position..limit) into the slice. */
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        GpuBuffer buffer = slice.buffer();
        if (buffer.isClosed()) throw new IllegalStateException("Buffer already closed: " + buffer);
        int length = data.remaining();
        if (length > slice.length()) {
            throw new IllegalArgumentException("Cannot write " + length + " bytes into a slice of " + slice.length());
        }
        byte[] bytes = new byte[length];
        data.duplicate().get(bytes);
        buffer.data.put(Math.toIntExact(slice.offset()), bytes);
        buffer.writes++;
        buffer.written(slice.offset(), ByteBuffer.wrap(bytes));
        bufferWrites.add(new BufferWrite(slice, bytes));
    }

    /** Writes width*height ARGB texels at (x, y) of the texture's level 0. */
    public void writeToTexture(GpuTexture texture, int[] argb, int x, int y, int width, int height) {
        if (texture.isClosed()) throw new IllegalStateException("Texture already closed: " + texture);
        int textureWidth = texture.getWidth(0);
        for (int row = 0; row < height; row++) {
            System.arraycopy(argb, row * width, texture.pixels, x + (y + row) * textureWidth, width);
        }
        texture.uploads++;
        textureWrites.add(texture);
    }

    public void copyTextureToTexture(GpuTexture source, GpuTexture destination) {
        int width = Math.min(source.getWidth(0), destination.getWidth(0));
        int height = Math.min(source.getHeight(0), destination.getHeight(0));
        for (int row = 0; row < height; row++) {
            System.arraycopy(source.pixels, row * source.getWidth(0), destination.pixels, row * destination.getWidth(0), width);
        }
        destination.uploads++;
        textureWrites.add(destination);
    }

    public void clearColorTexture(GpuTexture texture, int argb) {
        Arrays.fill(texture.pixels, argb);
    }

    public void clearDepthTexture(GpuTexture texture, double depth) {
        Arrays.fill(texture.pixels, Float.floatToIntBits((float) depth));
    }

    /** Forgets what was recorded (the written contents stay). */
    public void clearRecords() {
        renderPasses.clear();
        bufferWrites.clear();
        textureWrites.clear();
    }

    /** One explicit write: the destination slice and the bytes written. */
    public record BufferWrite(GpuBufferSlice slice, byte[] bytes) {
    }
}
