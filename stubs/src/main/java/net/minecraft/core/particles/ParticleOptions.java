/* Stand-in for Minecraft's ParticleOptions: what is passed to addParticle; names its particle type. */
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
