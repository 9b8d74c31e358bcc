/*
 * Keeps a smoothed mist height and uses it in a fullscreen grade of each finished world frame.
 * updateMistLevel runs on its own schedule through sampleGround, probing the heightmap around the
 * camera and easing mistTop toward a target. render copies the main target's colour and depth into
 * a reused TextureTarget, fills a ring uniform buffer with matrices, camera position, mist height,
 * size, strength and time, and draws one pass back into the main target. Any exception sets
 * failed, which stops rendering until releaseResources clears it on disconnect or client stop and
 * frees the GPU objects.
 */
package dev.elnedor.journeyclient.feature.halloween.render

import com.mojang.blaze3d.buffers.Std140Builder
import com.mojang.blaze3d.pipeline.TextureTarget
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.renderpearl.api.pipeline.BindGroupLayout
import com.mojang.renderpearl.api.pipeline.ColorTargetState
import com.mojang.renderpearl.api.pipeline.RenderPipeline
import com.mojang.renderpearl.api.pipeline.UniformType
import com.mojang.renderpearl.api.textures.FilterMode

import dev.elnedor.journeyclient.core.resource.journeyResource
import dev.elnedor.journeyclient.core.resource.logger
import dev.elnedor.journeyclient.feature.halloween.HalloweenDimension

import java.util.Arrays
import java.util.Optional
import java.util.OptionalDouble

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.renderer.MappableRingBuffer
import net.minecraft.client.renderer.RenderPipelines
import net.minecraft.client.renderer.state.level.CameraRenderState
import net.minecraft.util.Mth
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.phys.Vec3

import org.joml.Matrix4f

/**
 * Grades Halloween worlds in an overlay pass that reads a copy of the scene's color and depth,
 * and tracks the height of the low mist the grade shader draws.
 */
object HalloweenColorGrade {
    /**
     * Grade intensity, sent to the shader as the third component of the second vec4.
     */
    private const val STRENGTH = 0.42f
    // Ticks between samples of the ground around the camera.
    private const val MIST_SAMPLE_INTERVAL_TICKS = 20
    // The side length (in samples) of the square grid probed around the camera when finding the local ground.
    private const val MIST_SAMPLE_GRID = 9
    // The block spacing between probes, fanning the grid out to cover the nearby terrain.
    private const val MIST_SAMPLE_SPACING = 6
    // The fraction into the sorted ground heights that is taken as the local ground (a low percentile).
    private const val MIST_GROUND_PERCENTILE = 0.3f
    // How far above that ground the mist ceiling sits.
    private const val MIST_TOP_ABOVE_GROUND = 0.8f
    // How quickly the mist ceiling eases toward its sampled target each call, so it settles gradually
    // rather than popping to a new height.
    private const val MIST_TOP_FOLLOW = 0.008f
    /**
     * Period in blocks for wrapping the camera's X and Z before upload; for example X = -10
     * becomes 4086 and X = 8200 becomes 8.
     */
    private const val WORLD_WRAP = 4096.0

    /** Fullscreen post-processing pipeline that grades the scene copy into the main target. */
    private val pipeline = RenderPipelines.register(
        RenderPipeline.builder(RenderPipelines.POST_PROCESSING_SNIPPET)
            .withLocation(journeyResource("pipeline/halloween_grade"))
            .withVertexShader("core/screenquad")
            .withFragmentShader(journeyResource("core/halloween_grade"))
            .withBindGroupLayout(BindGroupLayout.builder()
                .withUniform("Sampler0", UniformType.COMBINED_IMAGE_SAMPLER)
                .withUniform("Sampler1", UniformType.COMBINED_IMAGE_SAMPLER)
                .withUniform("GradeInfo", UniformType.UNIFORM_BUFFER)
                .build())
            .withColorTargetState(ColorTargetState.DEFAULT)
            .build()
    )

    /**
     * Created lazily on the first active frame and reused, resized when the main target changes
     * size; null again after release.
     */
    private var sceneCopy: TextureTarget? = null
    /**
     * Ring buffer holding the GradeInfo block, created on first use and closed on release.
     */
    private var uniforms: MappableRingBuffer? = null
    /**
     * Set by the first exception in render; render returns early while it is true, and only
     * releaseResources clears it.
     */
    private var failed = false
    // The mist ceiling in use, eased toward mistTarget. Unset until the first ground sample, which
    // just snaps the ceiling to its sampled height.
    private var mistTop = Float.NaN
    /**
     * Ground height plus MIST_TOP_ABOVE_GROUND from the latest successful sample; stays NaN, and
     * so keeps mistTop NaN, until sampleGround first returns a value.
     */
    private var mistTarget = Float.NaN

    // Counts down the ticks until the next ground-height sample (the first sample fires promptly,
    // then periodically).
    private var ticksUntilMistSample = 0

    // Scratch buffer for one sampling pass (the MOTION_BLOCKING_NO_LEAVES height at each probe).
    private val groundSamples = IntArray(MIST_SAMPLE_GRID * MIST_SAMPLE_GRID)

    fun initialize() {
        // Release the scene copy and uniform buffer when leaving a world and when the client stops.
        ClientPlayConnectionEvents.DISCONNECT.register { _, minecraft ->
            minecraft.execute { releaseResources() }
        }
        // Unlike the disconnect hook, which defers through minecraft.execute so the release runs
        // on the client thread, this hook releases at once.
        ClientLifecycleEvents.CLIENT_STOPPING.register { releaseResources() }
    }

    /**
     * Periodically samples the ground around [origin] and eases the mist ceiling toward a target
     * just above it.
     */
    fun updateMistLevel(level: ClientLevel, origin: Vec3) {
        // Sample the ground under a grid of points around the camera rather than a single spot, so a
        // lone bump under one probe does not pin the whole mist at a wild height.
        if (--ticksUntilMistSample <= 0) {
            // The counter starts at 0, so the first call pre-decrements to -1 and samples
            // immediately; after that it samples on every 20th call.
            ticksUntilMistSample = MIST_SAMPLE_INTERVAL_TICKS

            // A null result leaves the previous target in place rather than clearing it.
            sampleGround(level, origin)?.let { mistTarget = it + MIST_TOP_ABOVE_GROUND }
        }

        // With no target there is nothing to ease toward, so mistTop stays NaN and render places
        // the mist far below the world.
        if (mistTarget.isNaN()) return

        // The first value snaps straight to the target; later calls close 0.8% of the remaining
        // gap, so a 10-block jump moves about 0.08 blocks on the next call and takes hundreds of
        // calls to settle.
        mistTop = if (mistTop.isNaN()) mistTarget else Mth.lerp(MIST_TOP_FOLLOW, mistTop, mistTarget)
    }

    /**
     * Returns a low percentile of the ground heights in loaded chunks around [origin], or null when
     * too few probes found ground.
     */
    private fun sampleGround(level: ClientLevel, origin: Vec3): Float? {
        // With a 9-wide grid half is 4, so probe offsets run from -24 to 24 blocks on each axis,
        // 81 probes in all.
        val half = MIST_SAMPLE_GRID / 2
        val baseX = Mth.floor(origin.x)
        val baseZ = Mth.floor(origin.z)
        // Columns that report no height above the world's bottom are skipped, so empty columns do
        // not drag the percentile down.
        val floor = level.minY
        var count = 0
        for (gx in -half..half) {
            for (gz in -half..half) {
                val x = baseX + gx * MIST_SAMPLE_SPACING
                val z = baseZ + gz * MIST_SAMPLE_SPACING
                // Shifting by 4 turns block coordinates into chunk coordinates and floors
                // negatives (x = -1 gives chunk -1); probes in unloaded chunks are skipped.
                if (level.hasChunk(x shr 4, z shr 4)) {
                    val height = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z)
                    // Only the first count slots are written in this pass; leftovers from earlier
                    // passes are never read, because the sort and the lookup stop at count.
                    if (height > floor) groundSamples[count++] = height
                }
            }
        }
        // At least a third of the probes, 27 of 81, must report ground; otherwise there is no
        // result.
        if (count < groundSamples.size / 3) return null
        Arrays.sort(groundSamples, 0, count)
        // The index is (count - 1) * 0.3, truncated: 81 samples give index 24 and 30 samples give
        // index 8, so most nearby ground sits above the chosen height.
        return groundSamples[((count - 1) * MIST_GROUND_PERCENTILE).toInt()].toFloat()
    }

    /** Forgets all mist state so the next sample starts fresh. */
    fun resetMist() {
        // Both heights at NaN and a zero countdown make the next updateMistLevel sample at once
        // and snap the ceiling, as on first use.
        mistTop = Float.NaN
        mistTarget = Float.NaN
        ticksUntilMistSample = 0
    }

    /**
     * Grades the finished world frame.
     */
    @JvmStatic
    fun render(camera: CameraRenderState, projection: Matrix4f) {
        val minecraft = Minecraft.getInstance()
        val level = minecraft.level ?: return

        // Returns both after a failure and outside the Halloween dimension, so no copy target or
        // buffer is created until the dimension is active.
        if (failed || !HalloweenDimension.isActive(level)) return

        val main = minecraft.gameRenderer.mainRenderTarget()
        // A zero-sized main target is left ungraded.
        if (main.width <= 0 || main.height <= 0) return

        try {
            // The copy takes the main target's colour and depth formats; if either texture is
            // null, the !! throws into the catch below and disables the grade.
            val snapshot = sceneCopy ?: TextureTarget(
                "Journey Halloween scene",
                main.width,
                main.height,
                main.colorTexture!!.getFormat(),
                main.depthTexture!!.getFormat()
            ).also { sceneCopy = it }

            // Resizing comes before the copies, so a window resize never copies between targets of
            // different sizes.
            if (snapshot.width != main.width || snapshot.height != main.height)
                snapshot.resize(main.width, main.height)

            // The pass writes into the main target, so it reads the scene from a copy.
            snapshot.copyColorFrom(main)
            snapshot.copyDepthFrom(main)

            // 176 bytes is the GradeInfo block written below: two 64-byte matrices plus three
            // 16-byte vectors.
            val buffer = uniforms ?: MappableRingBuffer(
                { "Journey Halloween uniforms" },
                130,
                176
            ).also { uniforms = it }

            // The inverse projection and view rotation let the shader rebuild view rays and
            // positions from the depth copy. The mist slot gets -10000 while no height is known,
            // which puts the mist far below any terrain. Time is the tick within the day plus the
            // partial tick, divided by 20; game time 24_100 with half a tick gives 100.5 ticks, or
            // 5.025 seconds. The last vector's first component is 1 when device depth runs 0 to 1,
            // so the shader can read depth in the right range.
            buffer.currentBuffer().map(false, true).use { mapped ->
                Std140Builder.intoBuffer(mapped.data())
                    .putMat4f(Matrix4f(projection).invert())
                    .putMat4f(Matrix4f(camera.viewRotationMatrix).invert())
                    // Wrap the horizontal camera coordinates so far-out positions keep usable
                    // noise precision.
                    .putVec4(
                        Mth.positiveModulo(camera.pos.x, WORLD_WRAP).toFloat(),
                        camera.pos.y.toFloat(),
                        Mth.positiveModulo(camera.pos.z, WORLD_WRAP).toFloat(),
                        if (mistTop.isNaN()) -10000.0f else mistTop
                    )
                    .putVec4(
                        main.width.toFloat(),
                        main.height.toFloat(),
                        STRENGTH,
                        // Seconds into the current day, interpolated with the partial tick.
                        (level.gameTime % 24_000L + minecraft.deltaTracker.getGameTimeDeltaPartialTick(false)) / 20f
                    )
                    .putVec4(if (RenderSystem.getDevice().getDeviceInfo().isZZeroToOne) 1.0f else 0.0f, 0f, 0f, 0f)
            }

            // Read the scene snapshot and write directly to the main target in one fullscreen pass.
            RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                { "Journey Halloween grade" },
                main.colorTextureView!!,
                Optional.empty(),
                null,
                OptionalDouble.empty()
            ).use { pass ->
                pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline))
                RenderSystem.bindDefaultUniforms(pass)
                // Nearest filtering with edge clamping reads each scene texel as it is, so depth
                // values are never blended between neighbours.
                val sampler = RenderSystem.getSamplerCache()
                    .getClampToEdge(FilterMode.NEAREST)
                pass.setUniform("Sampler0", snapshot.colorTextureView, sampler)
                pass.setUniform("Sampler1", snapshot.depthTextureView, sampler)
                pass.setUniform("GradeInfo", buffer.currentBuffer())
                // A single draw of three vertices and one instance covers the whole screen.
                pass.draw(3, 1, 0, 0)
            }

            // The ring advances only after the draw, so the next frame maps a different buffer
            // from the one this pass reads.
            buffer.rotate()
        } catch (exception: Exception) {
            // The failure latches: later frames return at the early check instead of throwing and
            // logging every frame.
            failed = true
            logger.warn("Halloween colour grade disabled after a render failure.", exception)
        }
    }

    /** Releases the copy target, uniform buffer, and mist state, re-arming after a failure. */
    private fun releaseResources() {
        // Mist state is cleared so a new world samples from scratch; clearing failed lets the
        // grade try again after reconnecting.
        resetMist()
        sceneCopy?.destroyBuffers()
        sceneCopy = null
        uniforms?.close()
        uniforms = null
        failed = false
    }
}
