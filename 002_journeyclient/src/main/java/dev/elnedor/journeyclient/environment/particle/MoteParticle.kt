/*
 * Makes a small rising mote that drifts in a slow sway, fades in over FADE_IN ticks and out over
 * FADE_OUT ticks, and pulses on and off. All random traits are drawn once at construction.
 * method_3070 then derives its motion and its pulse from a single phase, t, that grows with the
 * counter field_3866.
 */
package dev.elnedor.journeyclient.environment.particle

import net.minecraft.class_2400
import net.minecraft.class_3532
import net.minecraft.class_3999
import net.minecraft.class_4002
import net.minecraft.class_4003
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707
import kotlin.math.PI
import kotlin.math.min

class MoteParticle(
    level: class_638,
    x: Double, y: Double, z: Double,
    sprites: class_4002
) : class_4003(level, x, y, z, 0.0, 0.0, 0.0) {

    private val phase = field_3840.method_43057() * (PI * 2).toFloat()
    private val swayRate = 0.025f + field_3840.method_43057() * 0.03f
    private val swayAmplitude = 0.003 + field_3840.method_43058() * 0.003
    private val rise = 0.005 + field_3840.method_43058() * 0.011
    /**
     * Base size is kept so the pulse can scale field_17867 from it every tick without drift
     * building up.
     */
    private val baseSize = 0.05f + field_3840.method_43057() * 0.05f
    private val blinkRate = 0.04f + field_3840.method_43057() * 0.04f

    init {
        method_18140(sprites)
        field_3847 = 130 + field_3840.method_43048(100)
        field_3862 = false
        field_3844 = 0.0f
        field_17867 = baseSize
        field_3841 = 0.0f
        val shift = field_3840.method_43057() * 0.2f
        // Red and blue are raised together by a random shift, while green stays at 1.0.
        method_3084(0.8f + shift, 1.0f, 0.97f + shift * 0.15f)
    }

    override fun method_18122(): class_3999 = class_3999.field_17829
    override fun method_3068(partialTick: Float): Int = 0xF000F0

    override fun method_3070() {
        field_3858 = field_3874
        field_3838 = field_3854
        field_3856 = field_3871

        if (field_3866++ >= field_3847) { method_3085(); return }

        // x, z and y use different multiples of t, so the path does not retrace a simple circle.
        val t = field_3866 * swayRate + phase
        field_3852 = class_3532.method_15374(t) * swayAmplitude
        field_3850 = class_3532.method_15362(t * 0.7f) * swayAmplitude
        // The steady rise dominates, and the sine term only adds or subtracts up to 0.0015 per
        // tick.
        field_3869 = rise + class_3532.method_15374(t * 1.3f) * 0.0015
        method_3069(field_3852, field_3869, field_3850)

        // Example with field_3847 = 200: at tick 10 this is 10/20 = 0.5, and at tick 185 it is
        // 15/30 = 0.5.
        val envelope = min(min(field_3866 / FADE_IN.toFloat(), (field_3847 - field_3866) / FADE_OUT.toFloat()), 1f)
        // This maps the sine above BLINK_THRESHOLD onto 0–1 at double slope, and clamps it. A sine
        // of 0.4 gives (0.2/0.8)·2 = 0.5, a sine of 0.6 already gives 1, and anything at 0.2 or
        // below leaves the mote dark.
        val blink = class_3532.method_15363((class_3532.method_15374(field_3866 * blinkRate + phase) - BLINK_THRESHOLD) / (1f - BLINK_THRESHOLD) * 2f, 0f, 1f)
        field_3841 = envelope * blink
        // Size follows the pulse, from 80% of baseSize when dark to 100% when fully lit.
        field_17867 = baseSize * (0.8f + 0.2f * blink)
    }

    class Provider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(
            type: class_2400, level: class_638,
            x: Double, y: Double, z: Double,
            xSpeed: Double, ySpeed: Double, zSpeed: Double
        ): class_703 = MoteParticle(level, x, y, z, sprites)
    }

    private companion object {
        const val FADE_IN = 20
        const val FADE_OUT = 30
        const val BLINK_THRESHOLD = 0.2f
    }
}
