/*
 * Spawns a tiny sparkle that grows and shrinks once over a short random life while turning at a
 * fixed rate. The constructor draws size, spin and lifetime from the particle's random source.
 * Every tick then rotates the sprite and sets size and alpha from the fraction of life used, and
 * Provider ignores the requested velocity.
 */
package dev.elnedor.journeyclient.environment.particle

import kotlin.math.PI
import net.minecraft.class_2400
import net.minecraft.class_3532
import net.minecraft.class_3999
import net.minecraft.class_4002
import net.minecraft.class_4003
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707

/** Short-lived spinning sparkle that swells and fades over its life. */
class SparkleParticle(level: class_638, x: Double, y: Double, z: Double, sprites: class_4002)
    : class_4003(level, x, y, z, 0.0, 0.0, 0.0) {

    private val baseSize = 0.04f + field_3840.method_43057() * 0.05f
    /**
     * Per-tick rotation, uniform in -0.15 to 0.15, so roughly half the sparkles turn each way.
     */
    private val spin = (field_3840.method_43057() - 0.5f) * 0.3f

    init {
        this.method_18140(sprites)
        // Lifetime of 14 to 27 ticks.
        this.field_3847 = 14 + field_3840.method_43048(14)
        this.field_3862 = false
        this.field_3844 = 0.0f
        this.field_17867 = 0.0f
        this.method_3084(0.85f, 1.0f, 0.98f)
    }

    override fun method_18122(): class_3999 = class_3999.field_17829
    override fun method_3068(partialTick: Float): Int = 0xF000F0

    override fun method_3070() {
        field_3858 = field_3874
        field_3838 = field_3854
        field_3856 = field_3871

        if (field_3866++ >= field_3847) {
            method_3085()
            return
        }

        // Gentle spin + pulse up then down over its life.
        field_3857 = field_3839
        field_3839 += spin
        val t = field_3866.toFloat() / field_3847
        // Half a sine period: t of 0 gives 0 and t of 0.5 gives 1, so with alpha equal to scale
        // the sparkle appears and vanishes smoothly.
        val scale = class_3532.method_15374(t * PI.toFloat())
        field_17867 = baseSize * scale
        field_3841 = scale
    }

    class Provider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(
            type: class_2400, level: class_638, x: Double, y: Double, z: Double,
            xSpeed: Double, ySpeed: Double, zSpeed: Double
        ): class_703 = SparkleParticle(level, x, y, z, sprites)
    }
}
