/*
 * Creates six simple particle types. register adds them to the particle-type registry under
 * journey resource ids and binds each one to the provider that builds its particle class. The type
 * objects exist as soon as the object loads, but they only become usable by id and renderable
 * after register has run.
 */
package dev.elnedor.journeyclient.feature.halloween.particle

import dev.elnedor.journeyclient.core.resource.journeyResource
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes
import net.minecraft.core.Registry
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.core.registries.BuiltInRegistries

object HalloweenParticles {

    /**
     * The false is Fabric's alwaysSpawn flag, so these particles follow the normal distance and
     * particle-setting limits.
     */
    val MOTE: SimpleParticleType = FabricParticleTypes.simple(false)
    val SPARKLE: SimpleParticleType = FabricParticleTypes.simple(false)
    val BAT: SimpleParticleType = FabricParticleTypes.simple(false)
    val WISP: SimpleParticleType = FabricParticleTypes.simple(false)
    val LEAF: SimpleParticleType = FabricParticleTypes.simple(false)
    val EYES: SimpleParticleType = FabricParticleTypes.simple(false)

    fun register() {
        // Each id is registered against the same instance that the provider registrations below
        // use.
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, journeyResource("halloween_mote"), MOTE)
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, journeyResource("halloween_sparkle"), SPARKLE)
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, journeyResource("halloween_bat"), BAT)
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, journeyResource("halloween_wisp"), WISP)
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, journeyResource("halloween_leaf"), LEAF)
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, journeyResource("halloween_eyes"), EYES)

        // Each lambda receives the sprite set for its type, and the Provider keeps that set and
        // hands it to every particle it creates.
        val providers = ParticleProviderRegistry.getInstance()
        providers.register(MOTE) { sprites -> MoteParticle.Provider(sprites) }
        providers.register(SPARKLE) { sprites -> SparkleParticle.Provider(sprites) }
        providers.register(BAT) { sprites -> BatParticle.Provider(sprites) }
        providers.register(WISP) { sprites -> WispParticle.Provider(sprites) }
        providers.register(LEAF) { sprites -> LeafParticle.Provider(sprites) }
        providers.register(EYES) { sprites -> EyesParticle.Provider(sprites) }
    }
}
