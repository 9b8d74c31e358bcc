/*
 * Plays one randomly chosen ambient sound at a time somewhere around a listener, with a random
 * pause between sounds. The caller drives it by calling tick once per game tick with the level, a
 * centre position and a random source. The countdown is shared state on the object, so reset makes
 * the next tick draw a fresh gap. Each cue has a weight plus volume and pitch ranges, and pick
 * chooses a cue in proportion to its weight.
 */
package dev.elnedor.journeyclient.feature.halloween.ambient

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.util.Mth
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.animal.feline.CatSoundVariants
import net.minecraft.world.entity.animal.wolf.WolfSoundVariants
import net.minecraft.world.phys.Vec3
import kotlin.math.cos
import kotlin.math.sin

// Client-side spooky cues played at random spots around the listener
object HalloweenSounds {

    /**
     * Volume and pitch are each drawn uniformly between their min and max, and weight is the cue's
     * share of TOTAL_WEIGHT.
     */
    private class Cue(val sound: SoundEvent, val weight: Int, val minVolume: Float,
                      val maxVolume: Float, val minPitch: Float, val maxPitch: Float)

    private val CUES = listOf(
        Cue(SoundEvents.AMBIENT_CAVE.value(), 5, 0.4F, 0.7F, 0.8F, 1.0F),
        Cue(SoundEvents.AMBIENT_SOUL_SAND_VALLEY_MOOD.value(), 4, 0.4F, 0.7F, 0.8F, 1.0F),
        Cue(SoundEvents.AMBIENT_SOUL_SAND_VALLEY_ADDITIONS.value(), 4, 0.3F, 0.5F, 0.8F, 1.0F),
        Cue(SoundEvents.BAT_AMBIENT, 4, 0.3F, 0.5F, 0.8F, 1.1F),
        Cue(SoundEvents.WOLF_SOUNDS.getValue(WolfSoundVariants.SoundSet.CLASSIC)
            .adultSounds().growlSound().value(), 3, 0.35F, 0.6F, 0.7F, 0.9F),
        Cue(SoundEvents.AMBIENT_WARPED_FOREST_MOOD.value(), 2, 0.3F, 0.5F, 0.8F, 1.0F),
        Cue(SoundEvents.PHANTOM_AMBIENT, 2, 0.25F, 0.4F, 0.6F, 0.8F),
        Cue(SoundEvents.FOX_SCREECH, 1, 0.25F, 0.4F, 0.7F, 0.9F),
        Cue(SoundEvents.WITCH_AMBIENT, 1, 0.25F, 0.4F, 0.8F, 1.0F),
        Cue(SoundEvents.CAT_SOUNDS.getValue(CatSoundVariants.SoundSet.CLASSIC)
            .adultSounds().strayAmbientSound().value(), 1, 0.3F, 0.45F, 0.8F, 1.0F),
        Cue(SoundEvents.WARDEN_HEARTBEAT, 1, 0.3F, 0.45F, 0.9F, 1.0F),
        Cue(SoundEvents.LIGHTNING_BOLT_THUNDER, 2, 0.3F, 0.5F, 0.5F, 0.7F)
    )

    /**
     * Summed once: 5+4+4+4+3+2+2+1+1+1+1+2 = 30, so the cave cue plays on average 5 times in 30.
     */
    private val TOTAL_WEIGHT = CUES.sumOf { it.weight }

    // Quiet stretches between cues, roughly 60-160 seconds apart
    private const val MIN_GAP_TICKS = 1200
    private const val MAX_GAP_TICKS = 3200
    /**
     * Radius of the horizontal ring that each sound is placed on around the origin.
     */
    private const val MIN_DISTANCE = 4.0
    private const val MAX_DISTANCE = 12.0

    /**
     * -1 means no gap has been drawn yet, and tick replaces it on its next call.
     */
    private var ticksUntilNext = -1

    fun reset() {
        ticksUntilNext = -1
    }

    fun tick(level: ClientLevel, origin: Vec3, random: RandomSource) {
        if (ticksUntilNext < 0) ticksUntilNext = nextGap(random)
        // The decrement comes before the check, so a freshly drawn gap of 1200 plays on the 1200th
        // call.
        if (--ticksUntilNext > 0) return

        ticksUntilNext = nextGap(random)
        val cue = pick(random)
        // Mth.TWO_PI is 2π as a float, so the angle covers a full circle.
        val angle = random.nextDouble() * Mth.TWO_PI
        val distance = MIN_DISTANCE + random.nextDouble() * (MAX_DISTANCE - MIN_DISTANCE)
        // The height lies 1 to 5 above the origin, and the final false plays the sound without a
        // distance delay.
        level.playLocalSound(
            origin.x + cos(angle) * distance,
            origin.y + 1 + random.nextDouble() * 4,
            origin.z + sin(angle) * distance,
            cue.sound,
            SoundSource.AMBIENT,
            Mth.lerp(random.nextFloat(), cue.minVolume, cue.maxVolume),
            Mth.lerp(random.nextFloat(), cue.minPitch, cue.maxPitch),
            false
        )
    }

    /**
     * nextInt excludes its bound, so gaps fall between 1200 and 3199 ticks.
     */
    private fun nextGap(random: RandomSource) = MIN_GAP_TICKS + random.nextInt(MAX_GAP_TICKS - MIN_GAP_TICKS)

    private fun pick(random: RandomSource): Cue {
        // Walks the cumulative weights: a roll of 0–4 gives the cave cue and 5–8 the soul sand
        // mood. Because roll is below TOTAL_WEIGHT the loop always returns, and the last line only
        // satisfies the return type.
        var roll = random.nextInt(TOTAL_WEIGHT)
        for (cue in CUES) {
            roll -= cue.weight
            if (roll < 0) return cue
        }
        return CUES.last()
    }
}
