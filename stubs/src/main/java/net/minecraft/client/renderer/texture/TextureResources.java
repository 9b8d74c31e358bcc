/* Stand-in for Minecraft's TextureResources: a GPU texture, its view and its sampler held together. */
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public record TextureResources(GpuTexture texture, GpuTextureView textureView, GpuSampler sampler) implements AutoCloseable {
    @Override
    public void close() {
        textureView.close();
        texture.close();
    }
}
