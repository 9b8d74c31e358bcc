/*
 * Shows a pair of glowing eyes that fade in, blink at random and vanish once the player looks at
 * them or comes near. Each tick, until they are spotted, the particle measures the camera's
 * distance to it and the angle between the camera's view and it. Once spotted, the eyes fade out
 * fast and remove themselves. Otherwise they keep fading in and run a blink countdown. Alpha
 * combines the fade-in, the blink and a fade over the last 40 ticks of life.
 */
package dev.elnedor.journeyclient.feature.halloween.particle

import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.particle.Particle
import net.minecraft.client.particle.ParticleProvider
import net.minecraft.client.particle.SingleQuadParticle
import net.minecraft.client.particle.SpriteSet
import net.minecraft.client.renderer.LightTexture
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.util.RandomSource
import net.minecraft.world.phys.Vec3
import kotlin.math.cos

class EyesParticle(
    level: ClientLevel, x: Double, y: Double, z: Double, sprites: SpriteSet
) : SingleQuadParticle(level, x, y, z, 0.0, 0.0, 0.0, sprites.first()) {

    /**
     * Ticks until the first blink, 60–179, while blinkLeft counts the ticks the eyes stay shut.
     */
    private var blinkIn = 60 + random.nextInt(120)
    private var blinkLeft = 0
    /**
     * Nothing sets this back to false, so once it is set the camera check stops.
     */
    private var spotted = false
    private var visible = 0.0F

    init {
        // Picks one random sprite from the set for this particle's whole life.
        setSprite(sprites.get(random))
        lifetime = 300 + random.nextInt(400)
        hasPhysics = false
        gravity = 0.0F
        quadSize = 0.22F + random.nextFloat() * 0.08F
        alpha = 0.0F
        setColor(0.95F, 0.92F, 0.55F)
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

        if (!spotted) {
            val camera = Minecraft.getInstance().gameRenderer.mainCamera()
            val toEyes = camera.position().vectorTo(Vec3(x, y, z))
            val distance = toEyes.length()
            val look = camera.forwardVector()
            // Dot product of the view vector with the direction to the eyes, divided by distance.
            // It counts as head-on when the camera is on the eyes.
            val facing = if (distance > 0.001) {
                (toEyes.x * look.x() + toEyes.y * look.y() + toEyes.z * look.z()) / distance
            } else 1.0
            // SPOTTED_COSINE is cos 14°, about 0.970, so looking within 14° of the eyes or coming
            // closer than 6 spots them.
            if (distance < CLOSE_DISTANCE || facing > SPOTTED_COSINE) spotted = true
        }

        if (spotted) {
            // Drops 0.12 per tick, so the eyes go from full to removed in 9 ticks.
            visible = maxOf(0.0F, visible - 0.12F)
            if (visible <= 0.0F) remove()
        } else {
            // Rises 0.02 per tick and is full after 50 ticks.
            visible = minOf(1.0F, visible + 0.02F)
            if (blinkLeft > 0) {
                blinkLeft--
            } else if (--blinkIn <= 0) {
                // The eyes stay shut for 3–5 ticks, then the next blink comes 50–189 ticks later.
                blinkLeft = 3 + random.nextInt(3)
                blinkIn = 50 + random.nextInt(140)
            }
        }

        // For example, with 20 ticks left alpha is scaled by 0.5.
        val fadeOut = minOf(1.0F, (lifetime - age) / 40.0F)
        alpha = if (blinkLeft > 0) 0.0F else visible * fadeOut
    }

    class Provider(private val sprites: SpriteSet) : ParticleProvider<SimpleParticleType> {
        override fun createParticle(
            type: SimpleParticleType, level: ClientLevel,
            x: Double, y: Double, z: Double,
            xSpeed: Double, ySpeed: Double, zSpeed: Double, random: RandomSource
        ): Particle = EyesParticle(level, x, y, z, sprites)
    }

    private companion object {
        const val OPEN_TICKS = 50.0F
        val SPOTTED_COSINE = cos(Math.toRadians(14.0))
        const val CLOSE_DISTANCE = 6.0
    }
}
