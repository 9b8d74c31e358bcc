/* Stand-in for Minecraft's ResourceKey: an interned (registry id, value id) pair naming an entry of a registry. */
package net.minecraft.resources;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;

/**
 * Interns keys by registry and value id so that equal pairs give the same object, which is why
 * identity comparison works without an equals override.
 */
public final class ResourceKey<T> implements Comparable<ResourceKey<?>> {
    /**
     * Keys stay in this map for good, whereas Minecraft's intern map holds its values weakly.
     */
    private static final ConcurrentMap<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    public static <T> Codec<ResourceKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.CODEC.xmap(id -> create(registry, id), ResourceKey::identifier);
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return create(registry.identifier, id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return create(ROOT, id);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> create(Identifier registryName, Identifier id) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registryName + " @ " + id, k -> new ResourceKey<>(registryName, id));
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> registry) {
        return registryName.equals(registry.identifier());
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<ResourceKey<E>> cast(ResourceKey<? extends Registry<E>> registry) {
        return isFor(registry) ? Optional.of((ResourceKey<E>) this) : Optional.empty();
    }

    public Identifier identifier() {
        return identifier;
    }

    /** Older name of {@link #identifier()}. */
    public Identifier location() {
        return identifier;
    }

    public Identifier registry() {
        return registryName;
    }

    public ResourceKey<Registry<T>> registryKey() {
        return createRegistryKey(registryName);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + identifier + "]";
    }

    @Override
    public int compareTo(ResourceKey<?> o) {
        int c = registryName.compareTo(o.registryName);
        return c != 0 ? c : identifier.compareTo(o.identifier);
    }
}
