/*
 * Client-side wisp particle that wanders slowly for a long time at full brightness, created
 * through its nested Provider. Each tick it changes heading and speed by a random walk, looks
 * ahead for a non-air block and reverses if it finds one, then moves without collision. Alpha and
 * size follow a pulse with its own phase, multiplied by a fade-in and fade-out envelope.
 */
package dev.elnedor.journeyclient.feature.halloween.particle

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.SingleQuadParticle
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.renderer.LightTexture
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.util.Mth
import net.minecraft.util.RandomSource
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * A large, soft, drifting light that wanders horizontally and turns away from blocks ahead.
 */
class WispParticle(
    level: ClientLevel, x: Double, y: Double, z: Double, sprites: SpriteSet,
) : SingleQuadParticle(level, x, y, z, 0.0, 0.0, 0.0, sprites.first()) {

    /**
     * Angle in radians, changed every tick and never wrapped; cos and sin do not need it kept in
     * range.
     */
    private var heading = random.nextDouble() * Mth.TWO_PI    // current wander direction (horizontal)
    private val baseSize = 0.32f + random.nextFloat() * 0.25f
    private val pulsePhase = random.nextFloat() * Mth.TWO_PI
    private val pulseRate = 0.05f + random.nextFloat() * 0.04f   // brightness pulse frequency
    private val bobPhase = random.nextFloat() * Mth.TWO_PI
    /**
     * Starts at zero, so a new wisp hangs still and speeds up only through the random walk.
     */
    private var speed = 0.0  // blocks/tick, wandering between 0 and 0.05

    init {
        setSprite(sprites.get(random))
        // A lifetime of 500 to 999 ticks, far longer than twice FADE, so the wisp spends most of
        // its life at full envelope.
        lifetime = 500 + random.nextInt(500)
        hasPhysics = false   // float freely; blocks ahead are avoided by a check in tick
        gravity = 0f
        quadSize = baseSize
        alpha = 0f
        // Pale mint
        setColor(0.72f, 1f, 0.90f)
    }

    override fun getLayer(): Layer = Layer.TRANSLUCENT

    override fun getLightCoords(partialTick: Float): Int = LightTexture.FULL_BRIGHT

    override fun tick() {
        xo = x; yo = y; zo = z
        if (age++ >= lifetime) { remove(); return }

        // Wander heading and speed over time, then probe ahead: if a block lies in that
        // direction, turn around to a new heading instead of drifting into it.
        heading += (random.nextDouble() - 0.5) * 0.12
        // Each tick adds a random step within ±0.002, clamped to the range 0 to 0.05.
        speed = Mth.clamp(speed + (random.nextDouble() - 0.5) * 0.004, 0.0, 0.05)
        var dx = cos(heading) * speed
        var dz = sin(heading) * speed
        // Looks 12 ticks of travel ahead (0.6 blocks at top speed), only at the current height, so
        // blocks above or below the path are not detected.
        if (!level.getBlockState(BlockPos.containing(x + dx * 12, y, z + dz * 12)).isAir) {
            // Turns about half a circle, plus up to ±0.5 rad, so that the new heading points away
            // from the block.
            heading += PI + (random.nextDouble() - 0.5)
            // Reverses this tick's step at once, because the new heading affects only later ticks.
            dx = -dx; dz = -dz
        }
        xd = dx; zd = dz
        // Vertical bob of at most ±0.004 blocks per tick; it does not depend on heading or speed.
        yd = sin(age * 0.03f + bobPhase).toDouble() * 0.004   // slow vertical bob
        move(xd, yd, zd)

        // The pulse ranges from 0.4 to 1.0.
        val pulse = 0.7f + 0.3f * sin(age * pulseRate + pulsePhase)
        val fade = min(min(age / FADE.toFloat(), (lifetime - age) / FADE.toFloat()), 1f)
        // At full fade, pulse 0.4 gives 0.55 + 0.18 = 0.73 and pulse 1.0 gives 1.0.
        alpha = fade * (0.55f + 0.45f * pulse)   // floor so it never goes fully dark while alive
        // The size breathes between 40% and 100% of baseSize, in step with the brightness.
        quadSize = baseSize * pulse
    }

    class Provider(private val sprites: SpriteSet) : ParticleProvider<SimpleParticleType> {
        override fun createParticle(
            type: SimpleParticleType, level: ClientLevel, x: Double, y: Double, z: Double,
            xSpeed: Double, ySpeed: Double, zSpeed: Double, random: RandomSource,
        ): Particle = WispParticle(level, x, y, z, sprites)
    }

    private companion object {
        const val FADE = 60
    }
}
