/*
 * Puts a RecentLookupCache in front of Sodium's serializer registry lookup, so repeated find calls
 * for the same identifier can skip the original search. The cache is invalidated whenever a
 * serializer is registered, so find does not keep serving results from before the registry
 * changed.
 */
package dev.elnedor.journeyclient.mixin.compat.sodium;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import dev.elnedor.journeyclient.core.render.RecentLookupCache;

import net.caffeinemc.mods.sodium.api.vertex.serializer.VertexSerializer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.vertex.serializers.VertexSerializerRegistryImpl", remap = false)
public abstract class SerializerRegistryMixin {
    @Unique
    private final RecentLookupCache<VertexSerializer> journeyclient$recentSerializer = new RecentLookupCache<>();

    @WrapMethod(method = "find")
    private VertexSerializer journeyclient$findRecentSerializer(
        long identifier,
        Operation<VertexSerializer> original
    ) {
        // A null from the cache counts as a miss, so an identifier whose original lookup returns
        // null is looked up again on every call.
        VertexSerializer recent = journeyclient$recentSerializer.get(identifier);
        if (recent != null) {
            return recent;
        }

        // The generation is captured before the original lookup and handed to remember. This lets
        // the cache tie the result to the registry state it came from, since registerSerializer
        // may invalidate it in between.
        long generation = journeyclient$recentSerializer.generation();
        VertexSerializer result = original.call(identifier);
        journeyclient$recentSerializer.remember(identifier, result, generation);
        return result;
    }

    @WrapMethod(method = "registerSerializer")
    private void journeyclient$invalidateRegisteredSerializer(
        VertexFormat source,
        VertexFormat destination,
        VertexSerializer serializer,
        Operation<Void> original
    ) {
        try {
            original.call(source, destination, serializer);
        } finally {
            // Kept in finally so the cache is cleared even when registration throws partway
            // through.
            journeyclient$recentSerializer.invalidate();
        }
    }
}
