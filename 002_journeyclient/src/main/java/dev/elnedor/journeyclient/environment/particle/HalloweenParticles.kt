/*
 * Declares six particle types and a register() routine that must run before any of them are
 * spawned. For each type, register() first adds the type to class_7923.field_41180 through
 * class_2378.method_10230 under a journeyResource id. It then binds a factory for the same object
 * through Fabric's ParticleFactoryRegistry. Each factory receives the sprite set for its type and
 * wraps it in that particle class's Provider.
 */
package dev.elnedor.journeyclient.environment.particle

import dev.elnedor.journeyclient.utils.journeyResource
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes
import net.minecraft.class_2378
import net.minecraft.class_2400
import net.minecraft.class_7923

object HalloweenParticles {
    /**
     * These are the single instances used both for registration and as the keys for factory
     * lookup, so spawn requests must use these same objects.
     */
    val MOTE: class_2400 = FabricParticleTypes.simple(false)
    val SPARKLE: class_2400 = FabricParticleTypes.simple(false)
    val BAT: class_2400 = FabricParticleTypes.simple(false)
    val WISP: class_2400 = FabricParticleTypes.simple(false)
    val LEAF: class_2400 = FabricParticleTypes.simple(false)
    val EYES: class_2400 = FabricParticleTypes.simple(false)

    fun register() {
        // The type registrations come before the factory bindings, so every factory is bound to a
        // type that is already registered.
        class_2378.method_10230(class_7923.field_41180, journeyResource("halloween_mote"), MOTE)
        class_2378.method_10230(class_7923.field_41180, journeyResource("halloween_sparkle"), SPARKLE)
        class_2378.method_10230(class_7923.field_41180, journeyResource("halloween_bat"), BAT)
        class_2378.method_10230(class_7923.field_41180, journeyResource("halloween_wisp"), WISP)
        class_2378.method_10230(class_7923.field_41180, journeyResource("halloween_leaf"), LEAF)
        class_2378.method_10230(class_7923.field_41180, journeyResource("halloween_eyes"), EYES)

        // The lambda runs with the sprite set that belongs to its type, and the returned Provider
        // keeps that set for every particle it creates.
        ParticleFactoryRegistry.getInstance().register(MOTE) { sprites -> MoteParticle.Provider(sprites) }
        ParticleFactoryRegistry.getInstance().register(SPARKLE) { sprites -> SparkleParticle.Provider(sprites) }
        ParticleFactoryRegistry.getInstance().register(BAT) { sprites -> BatParticle.Provider(sprites) }
        ParticleFactoryRegistry.getInstance().register(WISP) { sprites -> WispParticle.Provider(sprites) }
        ParticleFactoryRegistry.getInstance().register(LEAF) { sprites -> LeafParticle.Provider(sprites) }
        ParticleFactoryRegistry.getInstance().register(EYES) { sprites -> EyesParticle.Provider(sprites) }
    }
}
