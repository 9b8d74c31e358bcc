/* Stand-in for Fabric API's FabricParticleTypes: makes particle types outside vanilla's registry bootstrap. */
package net.fabricmc.fabric.api.particle.v1;

import net.minecraft.core.particles.SimpleParticleType;

public final class FabricParticleTypes {
    private FabricParticleTypes() {
    }

    /** A new parameterless particle type; {@code alwaysSpawn} ignores the particle-amount setting. */
    public static SimpleParticleType simple(boolean alwaysSpawn) {
        return new SimpleParticleType(alwaysSpawn) {
        };
    }
}
