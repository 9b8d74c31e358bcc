/*
 * Draws a night sky in place of the default one. render first runs the supplied fog setup. It
 * skips drawing when the camera reports either of two fluid values or HalloweenFog reports a
 * sky-blocking effect, and otherwise draws a colour-banded dome and then a moon. The dome is one
 * batch of coloured quads built from RINGS, using the frustum matrix alone, while the moon rotates
 * a pushed pose so its tilt stays local. render owns the render state: it turns depth writes,
 * blending and culling off before drawing and restores culling, shader colour and depth writes
 * afterwards.
 */
package dev.elnedor.journeyclient.environment

import com.mojang.blaze3d.platform.GlStateManager
import com.mojang.blaze3d.systems.RenderSystem
import dev.elnedor.journeyclient.utils.journeyResource
import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_3532
import net.minecraft.class_4184
import net.minecraft.class_4587
import net.minecraft.class_5636
import net.minecraft.class_757
import net.minecraft.class_758
import net.minecraft.class_7833
import org.joml.Matrix4f

/**
 * Replaces the vanilla sky with a night dome of stacked colour rings and a moon at a fixed place in the sky.
 */
object HalloweenSky {
    /** Ring elevations in degrees with their RGB colours, top to bottom. Each neighbouring pair is joined by a band
     *  that blends from the upper ring's colour to the lower one's. */
    // @formatter:off
    private val RINGS: List<Pair<Float, Int>> = listOf(
        +90f to 0x0D4455,
        +55f to 0x11596A,
        +30f to 0x17737E,
        +14f to 0x1F8D93,
        +5f  to 0x2BA6A6,
        0f   to 0x249297,
        -8f  to 0x16515D,
        -90f to 0x124A54
    )
    // @formatter:on

    /** The sky colour: the same colour as the ring at 30 degrees. */
    @JvmField val SKY_COLOR = class_243.method_24457(0x17737E)

    /** The cloud colour. */
    @JvmField val CLOUD_COLOR = class_243.method_24457(0x0B2A33)

    /**
     * Textures bound in drawMoon, where the glow is drawn first and the moon on top of it.
     */
    private val MOON = journeyResource("textures/environment/halloween_moon.png")
    private val MOON_GLOW = journeyResource("textures/environment/halloween_moon_glow.png")

    /** Viewer-local sky direction of the moon's centre: degrees up from the horizon, and degrees around the vertical
     *  axis. */
    private const val MOON_ELEVATION = 38f
    private const val MOON_AZIMUTH = 215f

    /** Half-sizes of the moon and glow quads, drawn at the dome's radius. The glow is blended additively at
     *  [MOON_GLOW_ALPHA]. */
    private const val MOON_RADIUS = 18f
    /**
     * At 100 blocks out, the moon quad spans about 2 × atan(18 / 100) ≈ 20 degrees of sky and the
     * glow about 2 × atan(46 / 100) ≈ 49 degrees.
     */
    private const val MOON_GLOW_RADIUS = 46f
    /**
     * A glow texel of colour c and full alpha adds 0.5 × c to whatever is behind it.
     */
    private const val MOON_GLOW_ALPHA = 0.5f

    /** Facets per horizontal ring. */
    private const val SEGMENTS = 48

    /** The dome's radius. */
    private const val RADIUS = 100f

    /**
     * The early returns come before any render state is touched, so nothing needs undoing on those
     * paths.
     */
    @JvmStatic
    fun render(frustumMatrix: Matrix4f, camera: class_4184, skyFogSetup: Runnable) {
        // Set up the sky fog before drawing.
        skyFogSetup.run()
        val fluid = camera.method_19334()
        if (fluid == class_5636.field_27887 || fluid == class_5636.field_27885) return
        if (HalloweenFog.hasSkyBlockingEffect(camera.method_19331())) return

        val poseStack = class_4587()
        poseStack.method_34425(frustumMatrix)
        // The sky writes no depth, so anything drawn later is not hidden behind the dome. Culling
        // is off so every quad shows whichever way its winding faces, and blending is off because
        // every dome colour is opaque.
        RenderSystem.depthMask(false)
        RenderSystem.disableBlend()
        RenderSystem.disableCull()
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f)
        class_758.method_23792()

        // The dome uses this matrix with no extra rotation, so its bands stay level around the
        // viewer; drawMoon adds its own rotations to the stack afterwards.
        val pos = poseStack.method_23760().method_23761()
        drawDome(pos)
        drawMoon(poseStack)
        // Apply the sky fog again and restore the render state changed above.
        skyFogSetup.run()
        RenderSystem.enableCull()
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f)
        RenderSystem.depthMask(true)
    }

    private fun drawDome(matrix: Matrix4f) {
        // Vertices carry a position and a packed colour, and every band goes into this one
        // builder.
        RenderSystem.setShader { class_757.method_34540() }
        val builder = class_289.method_1348()
            .method_60827(class_293.class_5596.field_27382, class_290.field_1576)
        // Each neighbouring pair of rings is joined by a band of quads, coloured from the upper ring to the lower one.
        for (band in 0 until RINGS.size - 1) {
            // Eight rings give seven bands of 48 quads, 336 quads in all.
            val (upperElevation, upperRgb) = RINGS[band]
            val (lowerElevation, lowerRgb) = RINGS[band + 1]
            val upperColor = opaque(upperRgb)
            val lowerColor = opaque(lowerRgb)
            // Elevations are in degrees; 0.017453292 converts them to radians.
            val upperY = class_3532.method_15374(upperElevation * 0.017453292f) * RADIUS
            // Each ring is a circle of radius cos(elevation) × RADIUS at height sin(elevation) ×
            // RADIUS. At +90 the radius is about 0, so the top band narrows to a point; at 0
            // degrees the ring is the 100-block horizon circle.
            val upperR = class_3532.method_15362(upperElevation * 0.017453292f) * RADIUS
            val lowerY = class_3532.method_15374(lowerElevation * 0.017453292f) * RADIUS
            val lowerR = class_3532.method_15362(lowerElevation * 0.017453292f) * RADIUS
            for (segment in 0 until SEGMENTS) {
                // 6.2831855 is a full turn in radians.
                val a0 = segment * 6.2831855f / SEGMENTS
                val a1 = (segment + 1) * 6.2831855f / SEGMENTS
                // Corners go upper a0, upper a1, lower a1, lower a0, walking round the edge so the
                // four points form one facet rather than a crossed shape.
                builder.method_22918(matrix, upperR * class_3532.method_15362(a0), upperY, upperR * class_3532.method_15374(a0)).method_39415(upperColor)
                builder.method_22918(matrix, upperR * class_3532.method_15362(a1), upperY, upperR * class_3532.method_15374(a1)).method_39415(upperColor)
                builder.method_22918(matrix, lowerR * class_3532.method_15362(a1), lowerY, lowerR * class_3532.method_15374(a1)).method_39415(lowerColor)
                builder.method_22918(matrix, lowerR * class_3532.method_15362(a0), lowerY, lowerR * class_3532.method_15374(a0)).method_39415(lowerColor)
            }
        }
        // Submits the whole dome in a single draw.
        class_286.method_43433(builder.method_60800())
    }

    private fun drawMoon(poseStack: class_4587) {
        // Saves the pose so the moon's rotations are dropped again by method_22909 at the end.
        poseStack.method_22903()
        // The moon stays in one direction, independent of the time of day.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(MOON_AZIMUTH))
        // drawSkyQuad places the quad straight up at height RADIUS. The first rotation turns it
        // 215 degrees around, and this one tilts it 90 − 38 = 52 degrees off the vertical, leaving
        // its centre 38 degrees above the horizon.
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(90f - MOON_ELEVATION))
        val matrix = poseStack.method_23760().method_23761()
        RenderSystem.enableBlend()
        RenderSystem.setShader { class_757.method_34542() }
        // The glow is blended additively.
        RenderSystem.blendFuncSeparate(
            GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE,
            GlStateManager.class_4535.ONE,       GlStateManager.class_4534.ZERO
        )
        // Colour becomes source × source alpha + destination and alpha keeps only the source, so
        // the glow only brightens what the dome left behind it.
        RenderSystem.setShaderTexture(0, MOON_GLOW)
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, MOON_GLOW_ALPHA)
        drawSkyQuad(matrix, MOON_GLOW_RADIUS)
        // Standard alpha blending for the moon itself, so its opaque texels cover the centre of
        // the glow drawn just before.
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShaderTexture(0, MOON)
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f)
        drawSkyQuad(matrix, MOON_RADIUS)
        // Leaves blending off, as render had it before the moon was drawn.
        RenderSystem.disableBlend()
        poseStack.method_22909()
    }

    /**
     * Draws a square of side 2 × halfSize lying flat at height RADIUS in the local frame, with
     * texture coordinates 0 to 1 so the whole texture fills it.
     */
    private fun drawSkyQuad(matrix: Matrix4f, halfSize: Float) {
        val builder = class_289.method_1348()
            .method_60827(class_293.class_5596.field_27382, class_290.field_1585)
        builder.method_22918(matrix, -halfSize, RADIUS, -halfSize).method_22913(0f, 0f)
        builder.method_22918(matrix,  halfSize, RADIUS, -halfSize).method_22913(1f, 0f)
        builder.method_22918(matrix,  halfSize, RADIUS,  halfSize).method_22913(1f, 1f)
        builder.method_22918(matrix, -halfSize, RADIUS,  halfSize).method_22913(0f, 1f)
        class_286.method_43433(builder.method_60800())
    }

    /** Gives an RGB colour full alpha. */
    private fun opaque(rgb: Int): Int = 0xFF000000.toInt() or (rgb and 0x00FFFFFF)
}
