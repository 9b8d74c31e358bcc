/*
 * Pairs a CPU-side image buffer with a GPU texture of the same size, so code can draw pixels in
 * memory, push them to the GPU and expose the result to the texture manager under an identifier.
 * The constructor builds both halves. Callers write into pixels, call upload, and register once.
 * Release undoes the registration and frees both halves.
 */
package dev.elnedor.journeyclient.core.render

import com.mojang.blaze3d.platform.NativeImage
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.renderpearl.api.GpuFormat
import com.mojang.renderpearl.api.textures.FilterMode
import com.mojang.renderpearl.api.textures.GpuTexture

import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.texture.ExternalTextureProvider
import net.minecraft.client.renderer.texture.TextureResources
import net.minecraft.resources.Identifier

/**
 * A runtime-generated image ([NativeImage] + GPU [TextureResources]) that can be
 * [registered][register] with the texture manager through an [ExternalTextureProvider].
 */
class DynamicImageTexture(label: String, width: Int, height: Int, zero: Boolean) {

    val pixels: NativeImage = NativeImage(width, height, zero)
    private val resources: TextureResources

    init {
        val device = RenderSystem.getDevice()
        val texture = device.createTexture(label, GpuTexture.USAGE_COPY_DST or GpuTexture.USAGE_TEXTURE_BINDING, GpuFormat.RGBA8_UNORM, width, height, 1, 1)
        // Sampling uses nearest filtering with repeat wrapping, so pixels stay sharp when scaled
        // up.
        resources = TextureResources(texture, device.createTextureView(texture), RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST))
    }

    /** Flushes [pixels] to the GPU (call after the last pixel write). */
    fun upload() {
        pixels.writeToGpuTexture(RenderSystem.getDevice().createCommandEncoder(), resources.texture())
    }

    /** Registers the texture under [id]; the provider writes [pixels] as a PNG when textures are dumped. */
    fun register(id: Identifier) {
        Minecraft.getInstance().textureManager.registerProvider(id, ExternalTextureProvider(resources) { selfId, dir ->
            if (!pixels.isClosed) pixels.writeToFile(dir.resolve("${selfId.toDebugFileName()}.png"))
        })
    }

    /** Unregisters, releases the manager's state, then frees pixels + GPU resources. */
    fun release(id: Identifier) {
        Minecraft.getInstance().textureManager.release(id)
        // Once pixels is closed here, the dump callback's isClosed check skips writing the PNG.
        pixels.close()
        resources.close()
    }
}
