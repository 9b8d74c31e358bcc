/*
 * Plays an occasional ambient sound near a given origin. tick is called once per game tick; it
 * counts down a randomly drawn gap and, when the gap runs out, picks a cue by weight and plays it
 * at a random point around the origin. The countdown lives in ticksUntilNext, shared by tick and
 * reset, and reset puts it back to -1 so the next tick draws a new gap before counting. The random
 * source passed to tick drives every choice: gap, cue, position, volume and pitch.
 */
package dev.elnedor.journeyclient.environment

import kotlin.math.cos
import kotlin.math.sin
import net.minecraft.class_243
import net.minecraft.class_3414
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3532
import net.minecraft.class_5819
import net.minecraft.class_638

/**
 * Sparse, randomly chosen sound cues, each played at a random position around an origin.
 */
object HalloweenSounds {
    /**
     * One entry in the cue table; weight is its share of TOTAL_WEIGHT when pick rolls.
     */
    private class Cue(
        val sound: class_3414,
        val weight: Int,
        val minVolume: Float,
        val maxVolume: Float,
        val minPitch: Float,
        val maxPitch: Float,
    )

    // @formatter:off
    // Each cue: sound, pick weight, volume range, pitch range.
    private val CUES = listOf(
        Cue(class_3417.field_14564.comp_349(),   5, 0.4f, 0.7f, 0.8f, 1.0f),
        Cue(class_3417.field_22459.comp_349(),   4, 0.4f, 0.7f, 0.8f, 1.0f),
        Cue(class_3417.field_22457.comp_349(),   4, 0.3f, 0.5f, 0.8f, 1.0f),
        Cue(class_3417.field_15009,              4, 0.3f, 0.5f, 0.8f, 1.1f),
        Cue(class_3417.field_15117,              3, 0.35f, 0.6f, 0.7f, 0.9f),
        Cue(class_3417.field_22462.comp_349(),   2, 0.3f, 0.5f, 0.8f, 1.0f),
        Cue(class_3417.field_14813,              2, 0.25f, 0.4f, 0.6f, 0.8f),
        Cue(class_3417.field_18265,              1, 0.25f, 0.4f, 0.7f, 0.9f),
        Cue(class_3417.field_14736,              1, 0.25f, 0.4f, 0.8f, 1.0f),
        Cue(class_3417.field_16440,              1, 0.3f, 0.45f, 0.8f, 1.0f),
        Cue(class_3417.field_38068,              1, 0.3f, 0.45f, 0.9f, 1.0f),
        Cue(class_3417.field_14865,              2, 0.3f, 0.5f, 0.5f, 0.7f)
    )
    // @formatter:on

    private val TOTAL_WEIGHT = CUES.sumOf { it.weight }

    /** Gaps between cues, in ticks: from one minute up to just under two minutes forty seconds. */
    private const val MIN_GAP_TICKS = 20 * 60
    private const val MAX_GAP_TICKS = 20 * 160

    /** Horizontal distance of a cue from the origin, in blocks. */
    private const val MIN_DISTANCE = 4.0
    /**
     * A random value of 0.5 in tick places the cue 4 + 0.5 × 8 = 8 blocks out.
     */
    private const val MAX_DISTANCE = 12.0

    /**
     * -1 means no countdown is running.
     */
    private var ticksUntilNext = -1

    /** Drop the current countdown so a fresh one starts on the next tick. */
    fun reset() {
        ticksUntilNext = -1
    }

    /**
     * Spawn the next cue if one is due.
     *
     * @param origin The position cues spawn around.
     */
    fun tick(level: class_638, origin: class_243, random: class_5819) {
        if (ticksUntilNext < 0) ticksUntilNext = nextGap(random)

        // The countdown is decremented before the check, so a gap of G set on one call plays the
        // cue on the G-th call, counting that one. A fresh gap is drawn on the call that plays.
        ticksUntilNext--
        if (ticksUntilNext > 0) return
        ticksUntilNext = nextGap(random)

        val cue = pick(random)

        val angle = random.method_43058() * 6.2831855f
        val distance = MIN_DISTANCE + random.method_43058() * (MAX_DISTANCE - MIN_DISTANCE)

        // The cue lands on a circle of radius distance around the origin, 1 to 5 blocks above it.
        // Volume and pitch each come from the cue's own bounds with a fresh random float.
        level.method_8486(
            origin.field_1352 + cos(angle) * distance,
            origin.field_1351 + 1.0 + random.method_43058() * 4.0,
            origin.field_1350 + sin(angle) * distance,
            cue.sound,
            class_3419.field_15256,
            class_3532.method_16439(random.method_43057(), cue.minVolume, cue.maxVolume),
            class_3532.method_16439(random.method_43057(), cue.minPitch, cue.maxPitch),
            false
        )
    }

    /**
     * The spread handed to method_43048 is 3200 − 1200 = 2000 ticks, added on top of the
     * one-minute minimum.
     */
    private fun nextGap(random: class_5819): Int = MIN_GAP_TICKS + random.method_43048(MAX_GAP_TICKS - MIN_GAP_TICKS)

    private fun pick(random: class_5819): Cue {
        // Weights sum to 30, and subtracting them in order gives each cue a run of rolls as long
        // as its weight: the first takes 0–4 and the second 5–8. A roll of 7 leaves 2 after the
        // first cue and −2 after the second, so the second is picked.
        var roll = random.method_43048(TOTAL_WEIGHT)
        for (cue in CUES) {
            roll -= cue.weight
            if (roll < 0) return cue
        }
        // Reached only if the roll is not below the weight total.
        return CUES.last()
    }
}
