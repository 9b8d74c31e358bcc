/*
 * Client-side floating mote particle that rises slowly, drifts, and twinkles at full brightness,
 * created through its nested Provider. The random phase and rates are fixed in the constructor.
 * tick() derives movement from a single angle, then sets alpha as the product of a lifetime
 * envelope and a thresholded blink. The blink also scales quadSize, so the mote shrinks as it
 * dims.
 */
package dev.elnedor.journeyclient.feature.halloween.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.SingleQuadParticle
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.renderer.LightTexture
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.util.Mth
import net.minecraft.util.RandomSource
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * A single faint, floating mote (point of light). Rises slowly with a gentle sway,
 * twinkles, fades in and out, and despawns.
 */
class MoteParticle(
    level: ClientLevel, x: Double, y: Double, z: Double, sprites: SpriteSet,
) : SingleQuadParticle(level, x, y, z, 0.0, 0.0, 0.0, sprites.first()) {

    private val phase = random.nextFloat() * Mth.TWO_PI
    private val swayRate = 0.025f + random.nextFloat() * 0.030f  // horizontal drift frequency
    // Drift amplitude ~0.003–0.006 blocks/tick
    private val swayAmplitude = 0.003 + random.nextDouble() * 0.003
    /**
     * Upward speed of 0.005 to 0.016 blocks per tick; it always exceeds the ±0.0015 wobble added
     * in tick(), so the mote never moves downward.
     */
    private val rise = 0.005 + random.nextDouble() * 0.011
    private val baseSize = 0.05f + random.nextFloat() * 0.05f
    private val blinkRate = 0.04f + random.nextFloat() * 0.04f  // intermittent twinkle frequency
    init {
        setSprite(sprites.get(random))
        // A lifetime of 130 to 229 ticks is always longer than FADE_IN + FADE_OUT, so the envelope
        // in tick() reaches 1 for part of the life.
        lifetime = 130 + random.nextInt(100)
        hasPhysics = false       // float, never fall
        gravity = 0f
        quadSize = baseSize
        // Starts invisible; the first tick() gives it a nonzero alpha.
        alpha = 0f
        // Pale mint white: full green, with red and blue lifted by a random shift.
        val t = random.nextFloat() * 0.20f
        setColor(0.80f + t, 1.0f, 0.97f + t * 0.15f)
    }

    override fun getLayer(): Layer = Layer.TRANSLUCENT

    /**
     * Rendered at full brightness whatever the world light, so the mote glows in dark areas.
     */
    override fun getLightCoords(partialTick: Float): Int = LightTexture.FULL_BRIGHT

    override fun tick() {
        xo = x; yo = y; zo = z
        if (age++ >= lifetime) { remove(); return }

        // A single angle drives all three axes at different multiples, so the path does not trace
        // a simple circle.
        val t = age * swayRate + phase
        xd = sin(t) * swayAmplitude
        zd = cos(t * 0.7f) * swayAmplitude
        yd = rise + sin(t * 1.3f).toDouble() * 0.0015
        move(xd, yd, zd)

        // Fade in / out, then blink intermittently so the speck stutters in and out of visibility
        // instead of sitting at a constant glow: the shifted sine stays off for more than half
        // of the cycle and reaches full brightness quickly once above the threshold.
        val envelope = min(min(age / FADE_IN.toFloat(), (lifetime - age) / FADE_OUT.toFloat()), 1f)
        // For a sine of 0.6: (0.6 - 0.2) / 0.8 * 2 = 1.0, full brightness; for 0.4 the result is
        // 0.5; any sine at or below 0.2 gives 0.
        val blink = Mth.clamp((sin(age * blinkRate + phase) - BLINK_THRESHOLD) / (1f - BLINK_THRESHOLD) * 2f, 0f, 1f)
        alpha = envelope * blink
        // Shrink slightly while blinked off.
        quadSize = baseSize * (0.8f + 0.2f * blink)
    }

    /**
     * The Provider ignores the incoming speeds and random source, because the mote computes its
     * own motion.
     */
    class Provider(private val sprites: SpriteSet) : ParticleProvider<SimpleParticleType> {
        override fun createParticle(
            type: SimpleParticleType, level: ClientLevel, x: Double, y: Double, z: Double,
            xSpeed: Double, ySpeed: Double, zSpeed: Double, random: RandomSource,
        ): Particle = MoteParticle(level, x, y, z, sprites)
    }

    private companion object {
        const val FADE_IN = 20
        const val FADE_OUT = 30
        // Twinkle: the mote is only visible while the sine rises above this.
        const val BLINK_THRESHOLD = 0.2f
    }
}
