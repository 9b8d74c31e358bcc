/*
 * Client-side falling-leaf particle for the Halloween effects, created through its nested
 * Provider, which ignores the spawn velocity. Each leaf picks its own sway phase, sway rate, spin
 * and fall speed once at construction, and tick() reuses them every frame. tick() has two
 * branches: while airborne it computes a swaying velocity and moves with collision, and once
 * onGround is set it freezes and fades using landedAt.
 */
package dev.elnedor.journeyclient.feature.halloween.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.SingleQuadParticle
import net.minecraft.client.particle.SpriteSet
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.util.Mth
import net.minecraft.util.RandomSource
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * A single autumn leaf. It sways and tumbles while falling; once it settles on the ground it
 * stops moving and fades out over [REST_TICKS] ticks rather than vanishing the instant it
 * touches down.
 */
class LeafParticle(
    level: ClientLevel, x: Double, y: Double, z: Double, sprites: SpriteSet,
) : SingleQuadParticle(level, x, y, z, 0.0, 0.0, 0.0, sprites.first()) {

    /**
     * Random starting angle in radians over one full turn, so neighbouring leaves do not sway in
     * step.
     */
    private val swayPhase = random.nextFloat() * Mth.TWO_PI
    private val swayRate = 0.08f + random.nextFloat() * 0.06f
    private val spin = (random.nextFloat() - 0.5f) * 0.25f
    /**
     * Base descent of 0.018 to 0.032 blocks per tick, before the sway scaling in tick().
     */
    private val fallSpeed = 0.018 + random.nextDouble() * 0.014
    /**
     * A value of -1 means the leaf has not landed yet; it is set once, on the first grounded tick,
     * and never reset.
     */
    private var landedAt = -1

    init {
        setSprite(sprites.get(random))
        lifetime = 260 + random.nextInt(160)
        // Collision is needed so that move() stops the leaf at blocks and sets onGround, which
        // starts the resting branch.
        hasPhysics = true
        gravity = 0f
        quadSize = 0.08f + random.nextFloat() * 0.04f
        roll = random.nextFloat() * Mth.TWO_PI
        oRoll = roll
        // Brown base color darkened by a random shade
        val shade = 0.75f + random.nextFloat() * 0.25f
        setColor(0.30f * shade, 0.22f * shade, 0.16f * shade)
    }

    override fun getLayer(): Layer = Layer.TRANSLUCENT

    override fun tick() {
        xo = x; yo = y; zo = z; oRoll = roll
        // The comparison uses age before the increment, so the leaf lives exactly lifetime ticks,
        // even if it is still fading on the ground.
        if (age++ >= lifetime) { remove(); return }

        // Settled on the ground: stop moving and fade out.
        if (onGround) {
            if (landedAt < 0) landedAt = age
            xd = 0.0; zd = 0.0; yd = 0.0
            // With REST_TICKS = 80, a leaf 40 ticks after landing has alpha 1 - 40/80 = 0.5 and is
            // removed 80 ticks after landing.
            alpha = Mth.clamp(1f - (age - landedAt) / REST_TICKS.toFloat(), 0f, 1f)
            if (alpha <= 0f) remove()
            return
        }

        // Tumbling descent: a lateral sinusoid layered over a small constant drift, so the leaf
        // wobbles side to side instead of dropping in a straight line.
        val sway = sin(age * swayRate + swayPhase)
        // The second term is a fixed drift whose direction comes from swayPhase, so each leaf
        // slowly slides one way while it wobbles.
        xd = sway * 0.012 + cos(swayPhase.toDouble()) * 0.004
        zd = cos(age * swayRate * 0.8f + swayPhase) * 0.012 + sin(swayPhase.toDouble()) * 0.004
        // The fall speed scales between 0.7 and 1.0 times fallSpeed: slowest at sway = 0 and
        // fastest at either end of the swing.
        yd = -fallSpeed * (0.7 + 0.3 * sway * sway)
        move(xd, yd, zd)

        // Roll rate follows the sway, from no turning at one end of the swing to full spin at the other.
        roll += spin * (0.5f + 0.5f * sway)
        // Fades in over the first 10 ticks, so alpha is 0.5 at age 5.
        alpha = min(age / 10f, 1f)
    }

    class Provider(private val sprites: SpriteSet) : ParticleProvider<SimpleParticleType> {
        override fun createParticle(
            type: SimpleParticleType, level: ClientLevel, x: Double, y: Double, z: Double,
            xSpeed: Double, ySpeed: Double, zSpeed: Double, random: RandomSource,
        ): Particle = LeafParticle(level, x, y, z, sprites)
    }

    private companion object {
        const val REST_TICKS = 80
    }
}
