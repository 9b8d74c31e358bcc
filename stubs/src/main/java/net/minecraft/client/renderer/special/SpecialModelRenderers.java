/* Stand-in for Minecraft's SpecialModelRenderers: maps special model type ids to the codecs of their Unbaked forms. */
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class SpecialModelRenderers {
    public static final IdMapper<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> ID_MAPPER = new IdMapper<>();

    private SpecialModelRenderers() {
    }

    /** A two-way id <-> value map that values can be added to late (by mods). */
    public static final class IdMapper<I, V> {
        private final Map<I, V> byId = new LinkedHashMap<>();

        public IdMapper<I, V> put(I id, V value) {
            byId.put(id, value);
            return this;
        }

        public V getValue(I id) {
            return byId.get(id);
        }

        public I getKey(V value) {
            for (Map.Entry<I, V> entry : byId.entrySet()) if (entry.getValue() == value) return entry.getKey();
            return null;
        }

        public Map<I, V> asMap() {
            return java.util.Collections.unmodifiableMap(byId);
        }
    }
}
