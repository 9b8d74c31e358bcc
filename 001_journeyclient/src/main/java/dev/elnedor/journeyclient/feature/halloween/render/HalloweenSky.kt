/*
 * Draws the Halloween sky as one fullscreen pass into a given render target. render writes the
 * camera's inverse projection and inverse view rotation into a ring uniform buffer created on
 * first use. It binds that buffer with the moon and glow textures from the texture manager, draws
 * without clearing or depth, then rotates the ring for the next frame. initialize registers only a
 * shutdown release, so the same buffer is reused across worlds.
 */
package dev.elnedor.journeyclient.feature.halloween.render

import com.mojang.blaze3d.buffers.Std140Builder
import com.mojang.blaze3d.pipeline.RenderTarget
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.renderpearl.api.pipeline.BindGroupLayout
import com.mojang.renderpearl.api.pipeline.ColorTargetState
import com.mojang.renderpearl.api.pipeline.RenderPipeline
import com.mojang.renderpearl.api.pipeline.UniformType

import dev.elnedor.journeyclient.core.resource.journeyResource

import java.util.Optional
import java.util.OptionalDouble

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MappableRingBuffer
import net.minecraft.client.renderer.RenderPipelines
import net.minecraft.client.renderer.state.level.CameraRenderState
import net.minecraft.resources.Identifier

import org.joml.Matrix4f
import org.joml.Vector3f

/**
 * Renders the Halloween dimension's sky in a fullscreen pass: a moon with a glow behind it.
 */
object HalloweenSky {
    /**
     * Exposed as a plain static field for Java callers.
     */
    @JvmField
    val SKY_COLOR: Vector3f = Vector3f(0.090196078431372549f, 0.45098039215686275f, 0.49411764705882353f)
    /**
     * The literal is larger than Int.MAX_VALUE, so Kotlin types it as a Long; toInt keeps the same
     * 32 bits as a negative Int.
     */
    const val CLOUD_COLOR: Int = 0xFF0B2A33.toInt()

    // The moon texture sampled by the sky shader.
    private val moon: Identifier = journeyResource("textures/environment/halloween_moon.png")

    // The glow drawn behind the moon.
    private val glow: Identifier = journeyResource("textures/environment/halloween_moon_glow.png")

    /** Fullscreen pipeline that draws the sky from the moon and glow textures. */
    private val pipeline = RenderPipelines.register(
        RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
            .withLocation(journeyResource("pipeline/halloween_sky"))
            .withVertexShader("core/screenquad")
            .withFragmentShader(journeyResource("core/halloween_sky"))
            .withBindGroupLayout(BindGroupLayout.builder()
                .withUniform("Moon", UniformType.COMBINED_IMAGE_SAMPLER)
                .withUniform("Glow", UniformType.COMBINED_IMAGE_SAMPLER)
                .withUniform("SkyInfo", UniformType.UNIFORM_BUFFER)
                .build())
            .withColorTargetState(ColorTargetState.DEFAULT)
            .build()
    )

    /**
     * Created by the first render and closed only when the client stops, so one buffer serves
     * every world in the session.
     */
    private var uniforms: MappableRingBuffer? = null

    /** Releases the projection uniform buffer on shutdown so its native buffer is not leaked. */
    fun initialize() {
        // Clearing the field after closing means a later render builds a fresh buffer rather than
        // using the closed one.
        ClientLifecycleEvents.CLIENT_STOPPING.register {
            uniforms?.close()
            uniforms = null
        }
    }

    /** Draws the sky into [target]. */
    @JvmStatic
    fun render(target: RenderTarget) {
        val client = Minecraft.getInstance()
        // The camera comes from the game renderer's level render state rather than from a
        // parameter.
        val camera = client.gameRenderer.gameRenderState().levelRenderState.cameraRenderState
        // The inverse projection and view rotation let the shader rebuild each pixel's view direction.
        val buffer = uniforms ?: MappableRingBuffer(
            { "Journey Halloween sky" },
            130,
            128,
        ).also { uniforms = it }

        // 128 bytes holds exactly the two 64-byte matrices written here; each frame overwrites the
        // current ring slot.
        buffer.currentBuffer().map(false, true).use { view ->
            Std140Builder.intoBuffer(view.data())
                .putMat4f(Matrix4f(camera.projectionMatrix).invert())
                .putMat4f(Matrix4f(camera.viewRotationMatrix).invert())
        }

        // Without a colour view there is nothing to draw into.
        val mainColor = target.colorTextureView ?: return
        // Textures are looked up by identifier each frame; each one's own view and sampler are
        // bound below.
        val moonTexture = client.textureManager.getTexture(moon)
        val glowTexture = client.textureManager.getTexture(glow)

        // Draws over the existing colour without clearing it and without a depth attachment.
        val encoder = RenderSystem.getDevice().createCommandEncoder()
        encoder.createRenderPass(
            { "Journey Halloween sky" },
            mainColor, Optional.empty(),
            null, OptionalDouble.empty(),
        ).use { pass ->
            pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline))
            RenderSystem.bindDefaultUniforms(pass)
            pass.setUniform("SkyInfo", buffer.currentBuffer())
            pass.setUniform("Moon", moonTexture.textureView, moonTexture.sampler)
            pass.setUniform("Glow", glowTexture.textureView, glowTexture.sampler)
            // One draw of three vertices and one instance; the shader covers the target using the
            // bound matrices and textures.
            pass.draw(3, 1, 0, 0)
        }

        // The ring advances after the draw, so the next frame writes a buffer that this pass is
        // not reading.
        buffer.rotate()
    }
}
