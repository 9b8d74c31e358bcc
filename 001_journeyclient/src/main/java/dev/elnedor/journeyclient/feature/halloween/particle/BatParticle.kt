/*
 * Flies a full-bright bat sprite on a slowly curving horizontal path, bobbing up and down, fading
 * in and out and flapping between two frames. The provider passes the spawn velocity, which the
 * constructor turns into a heading, a clamped speed and a steady climb. The superclass gets zero
 * velocity because tick rebuilds xd, yd and zd from these values every tick.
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
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

class BatParticle(
    level: ClientLevel, x: Double, y: Double, z: Double,
    xSpeed: Double, ySpeed: Double, zSpeed: Double,
    private val sprites: SpriteSet
) : SingleQuadParticle(level, x, y, z, 0.0, 0.0, 0.0, sprites.first()) {

    /**
     * The heading is the angle of the spawn velocity in the XZ plane.
     */
    private var heading = atan2(zSpeed, xSpeed)
    /**
     * For example, a spawn speed of 0.05 becomes 0.12 and a speed of 1.0 becomes 0.4.
     */
    private val speed = hypot(xSpeed, zSpeed).coerceIn(0.12, 0.4)
    private val climb = ySpeed
    /**
     * A steady turn of up to ±0.005 radians per tick, fixed for each bat.
     */
    private val turnRate = (random.nextFloat() - 0.5F) * 0.01F
    private val wobblePhase = random.nextFloat() * Mth.TWO_PI
    private val wobbleRate = 0.15F + random.nextFloat() * 0.1F
    /**
     * Shifts the four-tick flap cycle by 0–3 so bats that spawn together don't flap in step.
     */
    private val flapOffset = random.nextInt(2 * FLAP_TICKS)

    init {
        // 320–519 ticks.
        lifetime = 320 + random.nextInt(200)
        hasPhysics = false
        gravity = 0.0F
        quadSize = 0.28F + random.nextFloat() * 0.1F
        alpha = 0.0F
        setSprite(sprites.get(0, 1))
    }

    override fun getLayer(): Layer = Layer.TRANSLUCENT

    // Full brightness
    override fun getLightCoords(partialTick: Float): Int =
        LightTexture.FULL_BRIGHT

    override fun tick() {
        xo = x
        yo = y
        zo = z
        if (age++ >= lifetime) {
            remove()
            return
        }

        // On top of the steady turn, a slow sine adds up to ±0.012 radians per tick, so paths
        // weave.
        heading += turnRate + sin(age * 0.05F + wobblePhase) * 0.012
        val wobble = sin(age * wobbleRate + wobblePhase)
        xd = cos(heading) * speed
        zd = sin(heading) * speed
        yd = climb + 0.03 * wobble
        move(xd, yd, zd)

        // Ramps over the first and last 25 ticks. At age 10 alpha is 0.4, and it reaches 0 at
        // lifetime.
        alpha = minOf(age / FADE.toFloat(), (lifetime - age) / FADE.toFloat(), 1.0F)
        // Divides by 2 and takes the result mod 2, so the frame goes 0,0,1,1,0,0 as age advances.
        setSprite(sprites.get((age + flapOffset) / FLAP_TICKS % 2, 1))
    }

    class Provider(private val sprites: SpriteSet) : ParticleProvider<SimpleParticleType> {
        override fun createParticle(
            type: SimpleParticleType, level: ClientLevel,
            x: Double, y: Double, z: Double,
            xSpeed: Double, ySpeed: Double, zSpeed: Double, random: RandomSource
        ): Particle = BatParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites)
    }

    private companion object {
        const val FADE = 25
        const val FLAP_TICKS = 2
    }
}
