/*
 * Makes a particle that flies at a steady horizontal speed along a slowly bending heading, with a
 * small vertical flutter. The constructor draws fixed per-instance values from field_3840. Each
 * call to method_3070 then advances the counter field_3866, steers and moves through method_3069,
 * ramps field_3841 and alternates between two sprites. Provider builds one instance per spawn
 * request and passes the spawn velocity through as the starting direction and climb.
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
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

// Two-sprite alternation reads as flapping.
class BatParticle(
    level: class_638,
    x: Double, y: Double, z: Double,
    xSpeed: Double, ySpeed: Double, zSpeed: Double,
    private val sprites: class_4002
) : class_4003(level, x, y, z, 0.0, 0.0, 0.0) {

    /**
     * atan2(z, x) matches the cos/sin split used when moving, so a spawn velocity of (1, 0, 0)
     * starts at heading 0 and flies along x.
     */
    private var heading = atan2(zSpeed, xSpeed)
    /**
     * The clamp means a zero spawn speed still moves at 0.12 per tick, and a fast one is capped at
     * 0.40.
     */
    private val speed = hypot(xSpeed, zSpeed).coerceIn(0.12, 0.40)
    private val climb = ySpeed
    /**
     * This is a constant turn added every tick, so each instance keeps curving the same way for
     * its whole life.
     */
    private val turnRate = (field_3840.method_43057() - 0.5f) * 0.01f
    private val wobblePhase = field_3840.method_43057() * (PI * 2).toFloat()
    private val wobbleRate = 0.15f + field_3840.method_43057() * 0.1f
    /**
     * Random start point in the flap cycle, so instances spawned together don't flap in step.
     */
    private val flapOffset = field_3840.method_43048(FLAP_TICKS * 2)

    init {
        field_3847 = 320 + field_3840.method_43048(200)
        field_3862 = false
        field_3844 = 0.0f
        field_17867 = 0.28f + field_3840.method_43057() * 0.1f
        field_3841 = 0.0f
        method_18141(sprites.method_18138(0, 1))
    }

    override fun method_18122(): class_3999 = class_3999.field_17829
    override fun method_3068(partialTick: Float): Int = 0xF000F0

    override fun method_3070() {
        field_3858 = field_3874
        field_3838 = field_3854
        field_3856 = field_3871

        // The comparison uses the value before the increment, so the call that sees field_3866
        // equal to field_3847 removes the particle.
        if (field_3866++ >= field_3847) { method_3085(); return }

        // The sine term, on a slower 0.05 rate, bends the path by up to 0.012 radians on top of
        // the steady turn.
        heading += turnRate + class_3532.method_15374(field_3866 * 0.05f + wobblePhase) * 0.012
        val flutter = class_3532.method_15374(field_3866 * wobbleRate + wobblePhase).toDouble()

        field_3852 = cos(heading) * speed
        field_3850 = sin(heading) * speed
        // Vertical motion is the spawn climb plus or minus 0.03 of flutter.
        field_3869 = climb + flutter * 0.03
        method_3069(field_3852, field_3869, field_3850)

        // Example with field_3847 = 400: at tick 10 this is 10/25 = 0.4, mid-life it is capped at
        // 1, and at tick 390 it is back to 0.4.
        field_3841 = min(1f, min(field_3866 / FADE.toFloat(), (field_3847 - field_3866) / FADE.toFloat()))
        // Each sprite shows for FLAP_TICKS ticks: counter 5 with offset 2 gives 7/2 = 3, and 3 % 2
        // = 1.
        method_18141(sprites.method_18138((field_3866 + flapOffset) / FLAP_TICKS % 2, 1))
    }

    class Provider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(
            type: class_2400,
            level: class_638,
            x: Double, y: Double, z: Double,
            xSpeed: Double, ySpeed: Double, zSpeed: Double
        ): class_703 = BatParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites)
    }

    private companion object {
        const val FADE = 25
        const val FLAP_TICKS = 2
    }
}
