/*
 * Decides when Halloween fog applies and sets the shader fog range for terrain. affects checks the
 * dimension, the camera's submersion type and whether the focused entity has a sky-blocking
 * effect. applyTerrainDistances takes a base fog end from the view distance, scales it by a slowly
 * varying breathing factor, clamps it, and derives the fog start from that end.
 */
package dev.elnedor.journeyclient.environment

import com.mojang.blaze3d.systems.RenderSystem
import kotlin.math.PI
import net.minecraft.class_1294
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_310
import net.minecraft.class_3532
import net.minecraft.class_4184
import net.minecraft.class_5636
import net.minecraft.class_6854

/**
 * Fog colour and terrain fog distances for the Halloween dimension.
 *
 * [RED], [GREEN] and [BLUE] are the components of [COLOR].
 */
object HalloweenFog {
    const val COLOR = 0x16515D

    /**
     * Each component is a byte of COLOR divided by 255: 0x16 gives 22/255, 0x51 gives 81/255 and
     * 0x5D gives 93/255.
     */
    const val RED = 0.08627451f
    const val GREEN = 0.31764707f
    const val BLUE = 0.3647059f

    private const val MAX_FOG_END = 256f
    private const val MIN_FOG_END = 64f
    private const val FOG_END_FRACTION = 0.75f
    private const val FOG_START_FRACTION = 0.2f
    // The fog end slowly breathes with a long sine cycle and a shorter ripple on top of it.
    private const val BREATH_AMPLITUDE = 0.08f
    private const val BREATH_PERIOD_TICKS = 1300f
    private const val BREATH_RIPPLE_AMPLITUDE = 0.04f
    private const val BREATH_RIPPLE_PERIOD_TICKS = 470f

    /**
     * All three conditions must hold. A missing level makes isActive false.
     */
    @JvmStatic
    fun affects(camera: class_4184): Boolean =
        HalloweenDimension.isActive(class_310.method_1551().field_1687) &&
            camera.method_19334() == class_5636.field_27888 &&
            !hasSkyBlockingEffect(camera.method_19331())

    @JvmStatic
    fun applyTerrainDistances(viewDistance: Float, partialTick: Float) {
        // Taking the game time modulo 1,000,000 keeps the tick small enough that the float sine
        // arguments keep their precision. A missing level counts as time 0.
        val tick = (
            (class_310.method_1551().field_1687?.method_8510() ?: 0L) % 1_000_000L +
                partialTick
            )
        // The two waves together keep breathing within 0.88 to 1.12.
        val breathing = 1f +
            BREATH_AMPLITUDE * class_3532.method_15374((2f * PI.toFloat() * tick) / BREATH_PERIOD_TICKS) +
            BREATH_RIPPLE_AMPLITUDE * class_3532.method_15374((2f * PI.toFloat() * tick) / BREATH_RIPPLE_PERIOD_TICKS)
        // For example, with a view distance of 192 and breathing 1, the fog end is 144, which lies
        // inside the 64–256 range, and the start below is then 28.8.
        val fogEnd = class_3532.method_15363(
            viewDistance * FOG_END_FRACTION * breathing,
            MIN_FOG_END,
            MAX_FOG_END,
        )
        RenderSystem.setShaderFogStart(fogEnd * FOG_START_FRACTION)
        RenderSystem.setShaderFogEnd(fogEnd)
        RenderSystem.setShaderFogShape(class_6854.field_36351)
    }

    /**
     * Returns true only for living entities that have either of the two effects; null and
     * non-living entities give false.
     */
    @JvmStatic
    fun hasSkyBlockingEffect(entity: class_1297?): Boolean =
        entity is class_1309 &&
            (entity.method_6059(class_1294.field_5919) || entity.method_6059(class_1294.field_38092))
}
