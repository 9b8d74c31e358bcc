/*
 * Stand-in for Fabric API's ParticleProviderRegistry: particle providers for mod particle types,
 * kept so the client's particle engine can make each provider with the type's sprite set and build
 * particles through it.
 */
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private final Map<ParticleType<?>, PendingParticleProvider<?>> pending = new LinkedHashMap<>();

    private ParticleProviderRegistry() {
    }

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    /** Registers a provider that needs the type's sprites (from {@code particles/<id>.json}). */
    public synchronized <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleProvider<T> provider) {
        if (pending.putIfAbsent(type, provider) != null) {
            throw new IllegalArgumentException("A particle provider is already registered for " + type);
        }
    }

    /** The registered pending providers, in registration order. */
    public synchronized Map<ParticleType<?>, PendingParticleProvider<?>> getPendingProviders() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(pending));
    }

    /** The pending provider for a type, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends ParticleOptions> PendingParticleProvider<T> get(ParticleType<T> type) {
        return (PendingParticleProvider<T>) pending.get(type);
    }

    @FunctionalInterface
    public interface PendingParticleProvider<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
