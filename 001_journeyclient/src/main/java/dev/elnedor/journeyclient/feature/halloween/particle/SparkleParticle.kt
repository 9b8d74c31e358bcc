/*
 * Client-side sparkle particle that flashes in place, created through its nested Provider, which
 * ignores the spawn velocity. Size and alpha follow a half-sine over the particle's lifetime, and
 * the sprite rolls at a random fixed rate.
 */
package dev.elnedor.journeyclient.feature.halloween.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.SingleQuadParticle
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.renderer.LightTexture
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.util.RandomSource
import kotlin.math.sin

/**
 * A short-lived bright twinkle/flash (particle). Fast grow-and-fade, no movement,
 * rendered at full brightness so it glows in the dark.
 */
class SparkleParticle(
    level: ClientLevel, x: Double, y: Double, z: Double, sprites: SpriteSet,
) : SingleQuadParticle(level, x, y, z, 0.0, 0.0, 0.0, sprites.first()) {

    private val baseSize = 0.04f + random.nextFloat() * 0.05f
    /**
     * Roll change per tick in radians, within ±0.15; its sign sets the direction of spin.
     */
    private val spin = (random.nextFloat() - 0.5f) * 0.3f

    init {
        setSprite(sprites.get(random))
        // A lifetime of 14 to 27 ticks, so the whole flash lasts about one second or less.
        lifetime = 14 + random.nextInt(14)
        hasPhysics = false
        gravity = 0f
        // Starts at zero size; the first tick() sets the real size from the pulse.
        quadSize = 0f
        setColor(0.85f, 1f, 0.98f)
    }

    override fun getLayer(): Layer = Layer.TRANSLUCENT

    override fun getLightCoords(partialTick: Float): Int = LightTexture.FULL_BRIGHT

    override fun tick() {
        xo = x; yo = y; zo = z
        if (age++ >= lifetime) { remove(); return }

        // Spin the sprite for a glint.
        oRoll = roll
        roll += spin

        // Swell to full size by the middle of its life, then shrink and fade to nothing
        // (sin over 0..pi goes 0→1→0).
        val progress = age.toFloat() / lifetime
        val pulse = sin(progress * Math.PI.toFloat())
        quadSize = baseSize * pulse
        alpha = pulse
    }

    class Provider(private val sprites: SpriteSet) : ParticleProvider<SimpleParticleType> {
        override fun createParticle(
            type: SimpleParticleType, level: ClientLevel, x: Double, y: Double, z: Double,
            xSpeed: Double, ySpeed: Double, zSpeed: Double, random: RandomSource,
        ): Particle = SparkleParticle(level, x, y, z, sprites)
    }
}
