/*
 * Makes a motionless particle that fades in over OPEN_TICKS ticks and blinks at random intervals.
 * Until it is spotted, each tick reads the camera and checks whether it is within CLOSE_DISTANCE
 * or looking almost straight at the particle. Once spotted, the flag stays set and the particle
 * fades quickly and removes itself. Otherwise the counter field_3866 ends it at field_3847, with a
 * 40-tick fade before that.
 */
package dev.elnedor.journeyclient.environment.particle

import net.minecraft.class_2400
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3999
import net.minecraft.class_4002
import net.minecraft.class_4003
import net.minecraft.class_638
import net.minecraft.class_703
import net.minecraft.class_707
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min

class EyesParticle(
    level: class_638,
    x: Double, y: Double, z: Double,
    sprites: class_4002
) : class_4003(level, x, y, z, 0.0, 0.0, 0.0) {

    /**
     * Ticks left until the next blink starts. It only counts down while no blink is running.
     */
    private var blinkIn = 60 + field_3840.method_43048(120)
    /**
     * Remaining ticks of the current blink. While this is above zero, field_3841 is forced to 0.
     */
    private var blinkLeft = 0
    /**
     * This flag latches: nothing resets it, so the camera check stops after the first hit.
     */
    private var spotted = false
    private var visible = 0f

    init {
        method_18140(sprites)
        field_3847 = 300 + field_3840.method_43048(400)
        field_3862 = false
        field_3844 = 0.0f
        field_17867 = 0.22f + field_3840.method_43057() * 0.08f
        field_3841 = 0.0f
        method_3084(0.95f, 0.92f, 0.55f)
    }

    override fun method_18122(): class_3999 = class_3999.field_17829
    override fun method_3068(partialTick: Float): Int = 0xF000F0

    override fun method_3070() {
        field_3858 = field_3874
        field_3838 = field_3854
        field_3856 = field_3871

        if (field_3866++ >= field_3847) { method_3085(); return }

        // The eyes are spotted once the camera is close or looking toward them.
        if (!spotted) {
            val camera = class_310.method_1551().field_1773.method_19418()
            val toEyes = camera.method_19326().method_1035(class_243(field_3874, field_3854, field_3871))
            val distance = toEyes.method_1033()
            val view = camera.method_19335()
            // The dot product with method_19335 divided by the distance is compared with
            // SPOTTED_COSINE, roughly 0.970. The 0.001 guard avoids dividing by zero and treats a
            // zero offset as spotted.
            val facing = if (distance > 0.001)
                (toEyes.field_1352 * view.x + toEyes.field_1351 * view.y + toEyes.field_1350 * view.z) / distance
            else 1.0
            if (distance < CLOSE_DISTANCE || facing > SPOTTED_COSINE) spotted = true
        }

        if (spotted) {
            // Fading by 0.12 per tick takes a fully visible particle to 0 in 9 ticks, after which
            // it is removed.
            visible = max(0f, visible - 0.12f)
            if (visible <= 0f) method_3085()
        } else {
            // Opening adds 1/50 = 0.02 per tick, so the particle is fully open after 50 ticks.
            visible = min(1f, visible + 1f / OPEN_TICKS)
            if (blinkLeft > 0) {
                blinkLeft--
            } else if (--blinkIn <= 0) {
                // Starting a blink also rearms the countdown for the blink after it.
                blinkLeft = 3 + field_3840.method_43048(3)
                blinkIn = 50 + field_3840.method_43048(140)
            }
        }

        // Over the last 40 ticks of its life this scales the particle down linearly; for example,
        // 20 ticks before the end it gives 0.5.
        val fadeOut = min(1f, (field_3847 - field_3866) / 40f)
        field_3841 = if (blinkLeft > 0) 0f else visible * fadeOut
    }

    class Provider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(
            type: class_2400, level: class_638,
            x: Double, y: Double, z: Double,
            xSpeed: Double, ySpeed: Double, zSpeed: Double
        ): class_703 = EyesParticle(level, x, y, z, sprites)
    }

    private companion object {
        /**
         * Declared as a Float so that 1f / OPEN_TICKS stays a fractional step.
         */
        const val OPEN_TICKS = 50f
        const val CLOSE_DISTANCE = 6.0
        val SPOTTED_COSINE = cos(Math.toRadians(14.0))
    }
}
