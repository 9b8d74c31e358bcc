/*
 * Drives a long-lived glowing mote that wanders horizontally, bobs gently and pulses in size and
 * brightness. Heading, size, and the pulse and bob phases are drawn once per mote at construction,
 * while heading and speed drift every tick. Movement looks twelve ticks ahead and reverses before
 * entering a non-air block. Alpha is the product of an edge fade and the pulse, so each mote
 * starts and ends invisible.
 */
package dev.elnedor.journeyclient.environment.particle

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.class_2338
import net.minecraft.class_2400
import net.minecraft.class_3532
import net.minecraft.class_3999
import net.minecraft.class_4002
import net.minecraft.class_4003
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707

/** A glowing mote drifting in a slow random walk, pulsing in brightness and size. */
class WispParticle(level: class_638, x: Double, y: Double, z: Double, sprites: class_4002)
    : class_4003(level, x, y, z, 0.0, 0.0, 0.0) {

    private var heading = field_3840.method_43058() * (Math.PI * 2).toFloat()
    private var speed = 0.0
    /**
     * Mean size; the pulse later scales it to between 0.4 and 1.0 times this value.
     */
    private val baseSize = 0.32f + field_3840.method_43057() * 0.25f
    private val pulsePhase = field_3840.method_43057() * (Math.PI * 2).toFloat()
    private val pulseRate = 0.05f + field_3840.method_43057() * 0.04f
    private val bobPhase = field_3840.method_43057() * (Math.PI * 2).toFloat()

    init {
        this.method_18140(sprites)
        // Lifetime of 500 to 999 ticks, always above twice FADE, so the fade-in and fade-out never
        // overlap.
        this.field_3847 = 500 + field_3840.method_43048(500)
        this.field_3862 = false
        this.field_3844 = 0.0f
        this.method_3084(0.72f, 1.0f, 0.90f)
        this.field_3841 = 0.0f
        this.field_17867 = baseSize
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

        // Slow random walk; turn back when the block a few steps ahead isn't air.
        heading += (field_3840.method_43058() - 0.5) * 0.12
        // Speed takes a small random step and is clamped to 0 to 0.05 blocks per tick, so the
        // look-ahead twelve ticks out reaches at most 0.6 blocks.
        speed = class_3532.method_15350(speed + (field_3840.method_43058() - 0.5) * 0.004, 0.0, 0.05)
        var vx = cos(heading) * speed
        var vz = sin(heading) * speed
        val next = class_2338.method_49637(field_3874 + vx * 12, field_3854, field_3871 + vz * 12)
        if (!field_3851.method_8320(next).method_26215()) {
            // Turns roughly around, by π plus up to half a radian either way, and flips this
            // tick's velocity so the step taken now already moves away from the block.
            heading += PI + (field_3840.method_43058() - 0.5)
            vx = -vx; vz = -vz
        }
        field_3852 = vx
        field_3850 = vz
        // Vertical drift follows a slow sine of age with amplitude 0.004 per tick, offset per mote
        // so the motes don't bob in sync.
        field_3869 = class_3532.method_15374(field_3866 * 0.03f + bobPhase) * 0.004
        method_3069(field_3852, field_3869, field_3850)

        // Per-mote pulse in brightness and size.
        val pulse = 0.7f + 0.3f * class_3532.method_15374(field_3866 * pulseRate + pulsePhase)
        // Fade in over the first FADE ticks and out over the last FADE ticks of the lifetime.
        val fade = (minOf(field_3866, field_3847 - field_3866) / FADE.toFloat()).coerceAtMost(1f)
        // Example: with lifetime 600, fade is 0.5 at age 30 and is capped at 1 by age 300; alpha
        // then ranges from 0.73 to 1.0 of fade as the pulse runs from 0.4 to 1.
        field_3841 = fade * (0.55f + 0.45f * pulse)
        field_17867 = baseSize * pulse
    }

    class Provider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(
            type: class_2400, level: class_638, x: Double, y: Double, z: Double,
            xSpeed: Double, ySpeed: Double, zSpeed: Double
        ): class_703 = WispParticle(level, x, y, z, sprites)
    }

    private companion object {
        const val FADE = 60
    }
}
