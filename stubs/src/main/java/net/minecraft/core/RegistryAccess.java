/* Stand-in for Minecraft's RegistryAccess: looks registries up by their key (here: the built-in ones). */
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** The access over the built-in registries. */
    RegistryAccess EMPTY = new RegistryAccess() {
    };

    @SuppressWarnings("unchecked")
    default <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable((Registry<E>) BuiltInRegistries.REGISTRY.getValue(key.identifier()));
    }

    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    static RegistryAccess fromBuiltIn() {
        return EMPTY;
    }

    interface Frozen extends RegistryAccess {
    }
}
