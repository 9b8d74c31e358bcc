/*
 * Applies a full-screen colour grade to the main render target whenever the level is the Halloween
 * dimension. initialize hooks shader loading and cleanup events. captureFrame is called each frame
 * to store the inverted matrices and camera position, and updateMistLevel is called per tick to
 * keep a smoothed mist height. render then copies the main target's colour and depth into
 * sceneCopy, draws one triangle through the grade shader back onto the main target, and restores
 * every GL binding and flag it touched. Any exception or linkage error permanently disables the
 * effect via the failed flag.
 */
package dev.elnedor.journeyclient.environment

import com.mojang.blaze3d.platform.GlStateManager
import com.mojang.blaze3d.systems.RenderSystem
import dev.elnedor.journeyclient.utils.journeyResource
import dev.elnedor.journeyclient.utils.logger
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback
import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_290
import net.minecraft.class_2902
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_3532
import net.minecraft.class_5944
import net.minecraft.class_638
import net.minecraft.class_6367
import net.minecraft.class_9799
import org.joml.Matrix4f
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL13
import org.lwjgl.opengl.GL15
import org.lwjgl.opengl.GL20
import org.lwjgl.opengl.GL30

/**
 * Colour grade for the Halloween dimension.
 *
 * `halloween_grade` is drawn as a single fullscreen pass over a copy of the scene's colour and
 * depth, with the inverse view/projection matrices, the camera position and the sampled mist top
 * passed in as uniforms.
 */
object HalloweenColorGrade {
    /** Strength uniform passed to the grade shader. */
    private const val STRENGTH = 0.42f

    /**
     * The first updateMistLevel call samples at once because ticksUntilMistSample starts at 0;
     * after that, sampling happens on every 20th call.
     */
    private const val MIST_SAMPLE_INTERVAL_TICKS = 20
    /**
     * Samples form a 9 x 9 grid of 81 columns centred on the origin.
     */
    private const val MIST_SAMPLE_GRID = 9
    /**
     * With radius 4 and spacing 6, samples reach 24 blocks from the origin on each axis, giving a
     * 48-block square.
     */
    private const val MIST_SAMPLE_SPACING = 6
    // Ground height is taken at this fraction of the sorted loaded samples.
    private const val MIST_GROUND_PERCENTILE = 0.30f
    /**
     * The mist target sits this many blocks above the percentile ground height.
     */
    private const val MIST_TOP_ABOVE_GROUND = 0.8f
    /**
     * This is the fraction of the remaining gap between mistTop and mistTarget that is closed on
     * each updateMistLevel call.
     */
    private const val MIST_TOP_FOLLOW = 0.008f

    /** Period the camera's X and Z are wrapped to before being passed to the shader. */
    private const val WORLD_WRAP = 4096.0

    /**
     * This id is passed to the registration context each time core shaders are (re)registered.
     */
    private val shaderId = journeyResource("halloween_grade")
    /**
     * Set to null at the start of every registration and filled by the loaded callback, so render
     * skips frames until the shader is available.
     */
    private var shader: class_5944? = null
    /**
     * The copy is created lazily on the first render and resized whenever the main target's size
     * changes; releaseResources deletes it and clears this field.
     */
    private var sceneCopy: class_6367? = null
    /**
     * A 128-byte vertex allocator, created once and reused for the three-vertex triangle on every
     * frame.
     */
    private var vertices: class_9799? = null
    /**
     * Once set, this flag stays true for the rest of the process, and render returns immediately.
     */
    private var failed = false

    /**
     * These hold copies of the inverted matrices, so the caller's matrices are left unchanged.
     */
    private val inverseView = Matrix4f()
    private val inverseProjection = Matrix4f()
    private var cameraPosition: class_243 = class_243.field_1353
    /**
     * Set by the first captureFrame call and never cleared, so later frames reuse the last
     * captured matrices if no capture happens.
     */
    private var haveMatrices = false

    /** Sampled mist top; `NaN` until the first sample settles. */
    private var mistTop = Float.NaN
    /**
     * Stays NaN until a sample with enough loaded columns succeeds, and while it is NaN mistTop is
     * not updated.
     */
    private var mistTarget = Float.NaN
    private var ticksUntilMistSample = 0
    /**
     * A fixed 81-slot buffer reused by every sample; only the first count entries are valid, and
     * older values beyond count are ignored.
     */
    private val groundSamples = IntArray(MIST_SAMPLE_GRID * MIST_SAMPLE_GRID)

    fun initialize() {
        // If registration throws, the effect is disabled instead of breaking shader loading for
        // the rest of the client.
        CoreShaderRegistrationCallback.EVENT.register { context ->
            shader = null
            try {
                context.register(
                    shaderId,
                    class_290.field_1592,
                ) { loaded -> shader = loaded }
            } catch (e: Exception) {
                disable(e)
            }
        }

        // Cleanup on disconnect is queued through client.execute so that GL deletion happens on
        // the client thread rather than the networking callback's thread.
        ClientPlayConnectionEvents.DISCONNECT.register { _, client ->
            client.execute { releaseResources() }
        }
        // On shutdown, releaseResources runs directly on the calling thread.
        ClientLifecycleEvents.CLIENT_STOPPING.register { releaseResources() }
    }

    /** Stores the inverted frame matrices and the camera position for the next [render]. */
    @JvmStatic
    fun captureFrame(viewMatrix: Matrix4f, projectionMatrix: Matrix4f, cameraPos: class_243) {
        // set copies the values before invert, so only the stored copy is inverted.
        inverseView.set(viewMatrix).invert()
        inverseProjection.set(projectionMatrix).invert()
        cameraPosition = cameraPos
        haveMatrices = true
    }

    /**
     * Every [MIST_SAMPLE_INTERVAL_TICKS] calls it re-samples the terrain and sets the mist target to
     * ground + [MIST_TOP_ABOVE_GROUND]; the mist top then eases towards that target by
     * [MIST_TOP_FOLLOW] per call. Samples in unloaded chunks are skipped.
     */
    fun updateMistLevel(level: class_638, origin: class_243) {
        // Counting down before the check means the sample taken after resetMist (counter 0 becomes
        // -1) happens on the very first call.
        ticksUntilMistSample--
        if (ticksUntilMistSample <= 0) {
            ticksUntilMistSample = MIST_SAMPLE_INTERVAL_TICKS
            // A null result, meaning too few loaded columns, keeps the previous target instead of
            // clearing it.
            sampleGround(level, origin)?.let { ground -> mistTarget = ground + MIST_TOP_ABOVE_GROUND }
        }

        if (mistTarget.isNaN()) return
        // The first valid target is taken as-is with no easing. After that, mistTop eases: with
        // mistTop 60 and target 70, one call moves it by 0.008 of the gap to 60.08.
        mistTop = if (mistTop.isNaN()) mistTarget else class_3532.method_16439(MIST_TOP_FOLLOW, mistTop, mistTarget)
    }

    /**
     * Ground height at [MIST_GROUND_PERCENTILE] of the loaded samples, without allocating;
     * null when fewer than a third of the samples are loaded.
     */
    private fun sampleGround(level: class_638, origin: class_243): Float? {
        // 9 / 2 = 4 in integer division, so the loops run from -4 to 4 inclusive.
        val radius = MIST_SAMPLE_GRID / 2
        val x0 = class_3532.method_15357(origin.field_1352)
        val z0 = class_3532.method_15357(origin.field_1350)
        // Columns whose height does not exceed this value are treated as empty and left out of the
        // sample.
        val airLevel = level.method_31607()
        var count = 0

        for (ix in -radius..radius) for (iz in -radius..radius) {
            val x = x0 + ix * MIST_SAMPLE_SPACING
            val z = z0 + iz * MIST_SAMPLE_SPACING
            // x shr 4 turns a block coordinate into its 16-block chunk coordinate and also floors
            // negative values, so -1 maps to chunk -1.
            if (!level.method_8393(x shr 4, z shr 4)) continue
            val ground = level.method_8624(class_2902.class_2903.field_13203, x, z)
            // count never exceeds 81 because the loops visit exactly 81 columns.
            if (ground > airLevel) groundSamples[count++] = ground
        }
        // 81 / 3 = 27, so at least 27 usable columns are needed for a result.
        if (count < groundSamples.size / 3) return null

        groundSamples.sort(0, count)
        // The index is floored: with 81 samples it is (80 * 0.3).toInt() = 24, and with 27 samples
        // it is (26 * 0.3).toInt() = 7, both counting up from the lowest ground.
        return groundSamples[((count - 1) * MIST_GROUND_PERCENTILE).toInt()].toFloat()
    }

    /**
     * Clearing both heights and zeroing the counter makes the next updateMistLevel call resample
     * and snap mistTop straight to the new target.
     */
    fun resetMist() {
        mistTop = Float.NaN
        mistTarget = Float.NaN
        ticksUntilMistSample = 0
    }

    /** Renders the grade onto Minecraft's main target for the current Halloween frame. */
    @JvmStatic
    fun render() {
        // Without captured matrices, the shader would receive identity inverses, so the pass is
        // skipped entirely.
        if (failed || !haveMatrices) return
        val client = class_310.method_1551()
        val level = client.field_1687 ?: return
        if (!HalloweenDimension.isActive(level)) return
        val pipeline = shader ?: return
        val main = client.method_1522()
        // A zero-sized target would make the copy and the blit invalid.
        if (main.field_1482 <= 0 || main.field_1481 <= 0) return

        try {
            RenderSystem.assertOnRenderThread()

            // Every binding and flag changed below is recorded here so that the finally block can
            // put it back for the rendering that follows.
            val priorReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
            val priorDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING)
            val priorShader = RenderSystem.getShader()
            val priorProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM)
            val priorVertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING)
            val priorArrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING)
            val priorActiveTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE)
            val priorTexture0 = RenderSystem.getShaderTexture(0)
            val priorTexture1 = RenderSystem.getShaderTexture(1)
            val priorDepthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST)
            val priorDepthWrite = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK)
            val priorBlend = GL11.glIsEnabled(GL11.GL_BLEND)
            val priorCull = GL11.glIsEnabled(GL11.GL_CULL_FACE)
            val priorScissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST)

            // Remember the texture bound on unit 0 so it can be restored afterwards.
            RenderSystem.activeTexture(GL13.GL_TEXTURE0)
            // This query reads the texture on unit 0 because unit 0 was made active on the line
            // just before it.
            val priorUnit0Texture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D)
            try {
                // The blit and the fullscreen pass cover the whole target; the scissor state is
                // restored afterwards.
                RenderSystem.disableScissor()

                // Reusing a single copy avoids creating a framebuffer on every frame; it is
                // resized only when the dimensions differ.
                val copy = sceneCopy
                    ?: class_6367(main.field_1482, main.field_1481, true, class_310.field_1703).also { sceneCopy = it }
                if (copy.field_1482 != main.field_1482 || copy.field_1481 != main.field_1481) {
                    copy.method_1234(main.field_1482, main.field_1481, class_310.field_1703)
                }

                // The scene has to be copied first because the shader reads colour and depth from
                // the copy while writing to the main target, and a target cannot safely be sampled
                // while it is being drawn to.
                GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.field_1476)
                GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copy.field_1476)
                // Colour and depth are copied together at the same size. Nearest filtering is used
                // because depth blits do not allow linear filtering.
                GlStateManager._glBlitFrameBuffer(
                    0,
                    0,
                    main.field_1482,
                    main.field_1481,
                    0,
                    0,
                    copy.field_1482,
                    copy.field_1481,
                    GL11.GL_COLOR_BUFFER_BIT or GL11.GL_DEPTH_BUFFER_BIT,
                    GL11.GL_NEAREST,
                )

                // Draw back into the main target.
                main.method_1235(true)
                // With depth testing and blending off, the triangle replaces every pixel instead
                // of being rejected by the scene's depth or mixed with the old colour.
                RenderSystem.disableDepthTest()
                RenderSystem.depthMask(false)
                RenderSystem.disableBlend()
                RenderSystem.disableCull()

                RenderSystem.setShader { pipeline }
                RenderSystem.setShaderTexture(0, copy.method_30277())
                RenderSystem.setShaderTexture(1, copy.method_30278())
                // The samplers are set both on the render system and on the program itself, so the
                // shader sees the copy's colour as Sampler0 and its depth as Sampler1.
                pipeline.method_34583("Sampler0", copy.method_30277())
                pipeline.method_34583("Sampler1", copy.method_30278())
                // Each uniform is optional. If the shader does not declare it, the lookup returns
                // null and that value is skipped.
                pipeline.method_34582("Strength")?.method_1251(STRENGTH)
                pipeline.method_34582("ScreenSize")?.method_1255(main.field_1482.toFloat(), main.field_1481.toFloat())
                pipeline.method_34582("InvProjMat")?.method_1250(inverseProjection)
                pipeline.method_34582("InvViewMat")?.method_1250(inverseView)
                // X and Z are wrapped to WORLD_WRAP before the conversion to float.
                pipeline.method_34582("CameraPos")?.method_1249(
                    class_3532.method_15367(cameraPosition.field_1352, WORLD_WRAP).toFloat(),
                    cameraPosition.field_1351.toFloat(),
                    class_3532.method_15367(cameraPosition.field_1350, WORLD_WRAP).toFloat(),
                )
                // Before any mist sample has settled, -10000 is passed in place of NaN so the
                // shader never receives a NaN height.
                pipeline.method_34582("MistTop")?.method_1251(if (mistTop.isNaN()) -10000f else mistTop)
                // World time in seconds, wrapped every 24000 ticks, including the frame's partial tick.
                pipeline.method_34582("Time")?.method_1251(
                    (level.method_8510() % 24000L + client.method_60646().method_60637(false)) / 20f,
                )

                // The vertices are one oversized triangle at (-1,-1), (3,-1) and (-1,3). Its
                // clip-space area covers the whole square from -1 to 1 with no diagonal seam.
                val allocator = vertices ?: class_9799(128).also { vertices = it }
                val builder = class_287(allocator, class_293.class_5596.field_27379, class_290.field_1592)
                builder.method_22912(-1f, -1f, 0f)
                builder.method_22912(3f, -1f, 0f)
                builder.method_22912(-1f, 3f, 0f)
                class_286.method_43433(builder.method_60800())
            } finally {
                // Restore the GL and render-system state captured above.
                class_286.method_43436()
                // Vertex array and buffer bindings are restored first so that later state changes
                // are not recorded against the array used for this draw.
                GlStateManager._glBindVertexArray(priorVertexArray)
                GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, priorArrayBuffer)
                RenderSystem.setShader { priorShader }
                GlStateManager._glUseProgram(priorProgram)
                RenderSystem.setShaderTexture(0, priorTexture0)
                RenderSystem.setShaderTexture(1, priorTexture1)
                // The unit 0 texture must be rebound while unit 0 is active; only after that is
                // the originally active unit restored.
                RenderSystem.activeTexture(GL13.GL_TEXTURE0)
                RenderSystem.bindTexture(priorUnit0Texture)
                RenderSystem.activeTexture(priorActiveTexture)
                RenderSystem.depthMask(priorDepthWrite)
                if (priorDepthTest) RenderSystem.enableDepthTest() else RenderSystem.disableDepthTest()
                if (priorBlend) RenderSystem.enableBlend() else RenderSystem.disableBlend()
                if (priorCull) RenderSystem.enableCull() else RenderSystem.disableCull()
                // Scissor is restored through the state manager because it was turned off
                // unconditionally before the blit.
                if (priorScissor) GlStateManager._enableScissorTest() else GlStateManager._disableScissorTest()
                GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, priorReadFramebuffer)
                GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, priorDrawFramebuffer)
            }
        } catch (e: Exception) {
            // Marks the effect as failed; the finally block has already restored state before this
            // runs.
            disable(e)
        } catch (e: LinkageError) {
            // LinkageError is not a subclass of Exception, so it needs its own catch; without it,
            // a missing class or method would escape the render call.
            disable(e)
        }
    }

    private fun disable(failure: Throwable) {
        // The guard makes sure only the first failure is logged, even when several paths report
        // errors.
        if (failed) return
        failed = true
        logger.warn("Halloween colour grade disabled for this session after a render failure.", failure)
    }

    private fun releaseResources() {
        // The mist is reset even when no copy exists, so a reconnect starts with a fresh sample.
        resetMist()
        val resource = sceneCopy ?: return
        // The field is cleared before deletion, so render creates a new copy next time even if the
        // delete call throws.
        sceneCopy = null

        try {
            // Bindings that point at the deleted framebuffer or its textures are reset to zero.
            val priorReadFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
            val priorDrawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING)
            val priorTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D)
            // The ids are read before the delete call so they can be compared against the bindings
            // captured above.
            val releasedFramebuffer = resource.field_1476
            val releasedColor = resource.method_30277()
            val releasedDepth = resource.method_30278()
            try {
                resource.method_1238()
            } finally {
                GlStateManager._glBindFramebuffer(
                    GL30.GL_READ_FRAMEBUFFER,
                    if (priorReadFramebuffer == releasedFramebuffer) 0 else priorReadFramebuffer,
                )
                GlStateManager._glBindFramebuffer(
                    GL30.GL_DRAW_FRAMEBUFFER,
                    if (priorDrawFramebuffer == releasedFramebuffer) 0 else priorDrawFramebuffer,
                )
                // This resets whichever texture unit is currently active; only textures that
                // belonged to the released copy are replaced with 0.
                RenderSystem.bindTexture(
                    if (priorTexture == releasedColor || priorTexture == releasedDepth) 0 else priorTexture,
                )
            }
        } catch (e: Exception) {
            disable(e)
        }
    }
}
