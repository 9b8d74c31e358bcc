/*
 * Makes a falling leaf that sways in x and z, falls at a varying speed, and turns by changing
 * field_3839. Unlike the other particles here, it sets field_3862 to true. Once field_3845 is
 * true, it records the tick it landed, stops moving, fades out over REST_TICKS ticks and removes
 * itself. The tint is randomly darkened at construction.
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
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class LeafParticle(
    level: class_638,
    x: Double, y: Double, z: Double,
    sprites: class_4002
) : class_4003(level, x, y, z, 0.0, 0.0, 0.0) {

    private val swayPhase = field_3840.method_43057() * (PI * 2).toFloat()
    private val swayRate = 0.08f + field_3840.method_43057() * 0.06f
    /**
     * Signed spin rate, so leaves turn in both directions.
     */
    private val spin = (field_3840.method_43057() - 0.5f) * 0.25f
    private val fallSpeed = 0.018 + field_3840.method_43058() * 0.014
    /**
     * -1 marks that no landing tick has been recorded yet.
     */
    private var landedAt = -1

    init {
        method_18140(sprites)
        field_3847 = 260 + field_3840.method_43048(160)
        field_3862 = true
        field_3844 = 0.0f
        field_17867 = 0.08f + field_3840.method_43057() * 0.04f
        field_3839 = field_3840.method_43057() * (PI * 2).toFloat()
        field_3857 = field_3839
        // A single shade factor scales all three channels, so each leaf keeps the same hue at a
        // different brightness.
        val shade = 0.75f + field_3840.method_43057() * 0.25f
        method_3084(0.30f * shade, 0.22f * shade, 0.16f * shade)
    }

    override fun method_18122(): class_3999 = class_3999.field_17829

    override fun method_3070() {
        field_3858 = field_3874
        field_3838 = field_3854
        field_3856 = field_3871
        field_3857 = field_3839

        if (field_3866++ >= field_3847) { method_3085(); return }

        // Once landed, the leaf rests and fades out.
        if (field_3845) {
            // Example: landed at tick 100, at tick 140 this gives 1 - 40/80 = 0.5, and at tick 180
            // it reaches 0 and the particle is removed.
            if (landedAt < 0) landedAt = field_3866
            field_3852 = 0.0
            field_3850 = 0.0
            field_3869 = 0.0
            field_3841 = class_3532.method_15363(1f - (field_3866 - landedAt) / REST_TICKS.toFloat(), 0f, 1f)
            if (field_3841 <= 0f) method_3085()
            // Returning here skips the sway and the fade-in, so a landed leaf never moves again.
            return
        }

        val sway = class_3532.method_15374(field_3866 * swayRate + swayPhase).toDouble()
        // The sway term swings back and forth, while the fixed 0.004 term pushes each leaf
        // steadily in the direction given by its swayPhase.
        field_3852 = sway * 0.012 + cos(swayPhase.toDouble()) * 0.004
        field_3850 = class_3532.method_15362(field_3866 * swayRate * 0.8f + swayPhase) * 0.012 + sin(swayPhase.toDouble()) * 0.004
        // sway * sway is never negative, so the fall is never slower than 0.7 of fallSpeed.
        field_3869 = -fallSpeed * (0.7 + 0.3 * sway * sway)
        method_3069(field_3852, field_3869, field_3850)

        // Spin speeds up and slows down together with the sway.
        field_3839 += spin * (0.5f + 0.5f * sway.toFloat())
        // field_3841 rises to 1 over the first 10 ticks.
        field_3841 = min(1f, field_3866 / 10f)
    }

    class Provider(private val sprites: class_4002) : class_707<class_2400> {
        override fun method_3090(
            type: class_2400, level: class_638,
            x: Double, y: Double, z: Double,
            xSpeed: Double, ySpeed: Double, zSpeed: Double
        ): class_703 = LeafParticle(level, x, y, z, sprites)
    }

    private companion object {
        const val REST_TICKS = 80
    }
}
