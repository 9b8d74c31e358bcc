/*
 * Decides when the Halloween terrain fog applies and sets its values. affects checks the
 * dimension, that the camera is not in a fluid, and that the entity has no blindness or darkness.
 * applyTerrainDistances then scales the fog end from the view distance by a two-sine breath,
 * clamps it, and writes start, end and colour into the FogData.
 */
package dev.elnedor.journeyclient.feature.halloween.render

import dev.elnedor.journeyclient.feature.halloween.HalloweenDimension

import kotlin.math.sin

import net.minecraft.client.Camera
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.fog.FogData
import net.minecraft.util.Mth
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.material.FogType

/**
 * Replaces the terrain fog with a closer, slowly breathing fog in the Halloween dimension.
 */
object HalloweenFog {
    /** 24-bit RRGGBB fog colour, split into RGB floats below. */
    const val COLOR = 0x16515D
    /**
     * Each channel is one byte of COLOR, shifted down, masked and divided by 255 into the range 0
     * to 1.
     */
    const val RED = ((COLOR shr 16) and 0xFF) / 255f
    const val GREEN = ((COLOR shr 8) and 0xFF) / 255f
    const val BLUE = (COLOR and 0xFF) / 255f

    /**
     * The fog end is clamped between these two values, whatever the view distance.
     */
    private const val MAX_FOG_END = 256f
    private const val MIN_FOG_END = 64f
    private const val FOG_END_FRACTION = 0.75f
    /**
     * Fog starts at a fifth of the end distance.
     */
    private const val FOG_START_FRACTION = 0.2f

    // A slow "breath" on top of the fixed depth: the whole volume swells and thins over about
    // a minute. A slow sine plus a faster ripple keep it from looking plainly periodic; the time
    // base is wrapped so the sine never sweeps huge angles and loses precision over a long session.
    private const val BREATH_AMPLITUDE = 0.08f
    /**
     * 1300 ticks is 65 seconds at 20 ticks a second and the ripple's 470 is 23.5 seconds; together
     * they keep the breath between 0.88 and 1.12.
     */
    private const val BREATH_PERIOD_TICKS = 1300f
    private const val BREATH_RIPPLE_AMPLITUDE = 0.04f
    private const val BREATH_RIPPLE_PERIOD_TICKS = 470f

    /** Whether the Halloween fog applies for this camera. */
    @JvmStatic
    fun affects(camera: Camera): Boolean =
        HalloweenDimension.isActive(Minecraft.getInstance().level)
                && camera.fluidInCamera === FogType.NONE
                && !hasSkyBlockingEffect(camera.entity())

    /**
     * Sets the terrain fog distances from the view distance, scaled by the breath and clamped,
     * and sets the fog colour.
     */
    @JvmStatic
    fun applyTerrainDistances(fog: FogData, viewDistance: Float, partialTick: Float) {
        val level = Minecraft.getInstance().level
        // With no level, the breath runs from time zero plus the partial tick.
        val time = ((level?.gameTime ?: 0L) % 1_000_000L) + partialTick
        val breath = 1f +
                BREATH_AMPLITUDE * sin(time * Mth.TWO_PI / BREATH_PERIOD_TICKS) +
                BREATH_RIPPLE_AMPLITUDE * sin(time * Mth.TWO_PI / BREATH_RIPPLE_PERIOD_TICKS)
        // For example, view distance 192 with breath 1.12 gives 161.28 and a start of 32.26; view
        // distance 64 gives at most 53.76, which clamps up to 64.
        val end = Mth.clamp(viewDistance * FOG_END_FRACTION * breath, MIN_FOG_END, MAX_FOG_END)
        fog.environmentalStart = end * FOG_START_FRACTION
        fog.environmentalEnd = end
        fog.color.set(RED, GREEN, BLUE, 1f)
    }

    /**
     * Whether the entity has blindness or darkness.
     */
    @JvmStatic
    fun hasSkyBlockingEffect(entity: Entity?): Boolean =
        entity is LivingEntity
                && (entity.hasEffect(MobEffects.BLINDNESS) || entity.hasEffect(MobEffects.DARKNESS))
}
