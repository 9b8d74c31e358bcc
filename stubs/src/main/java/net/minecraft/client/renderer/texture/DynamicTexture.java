/* Stand-in for Minecraft's DynamicTexture: a texture whose pixels live in a NativeImage the caller edits and then
   uploads. Sampled with repeat wrapping and nearest filtering. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTexture;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
        createTexture(label.get());
        upload();
    }

    public DynamicTexture(String label, int width, int height, boolean zero) {
        this.pixels = new NativeImage(width, height, zero);
        createTexture(label);
    }

    private void createTexture(String label) {
        GpuDevice device = RenderSystem.getDevice();
        gpuTexture = device.createTexture(label, GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING, GpuFormat.RGBA8_UNORM,
                pixels.getWidth(), pixels.getHeight(), 1, 1);
        gpuTextureView = device.createTextureView(gpuTexture);
        gpuSampler = RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST);
    }

    public void upload() {
        if (pixels != null && gpuTexture != null) {
            pixels.writeToGpuTexture(RenderSystem.getDevice().createCommandEncoder(), gpuTexture);
        }
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void setPixels(NativeImage pixels) {
        if (this.pixels != null) this.pixels.close();
        this.pixels = pixels;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
        super.close();
    }
}
