/* Stand-in for Sodium's VertexSerializerRegistryImpl: serializers between vertex formats, by pair key. */
package net.caffeinemc.mods.sodium.client.render.vertex.serializers;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import net.caffeinemc.mods.sodium.api.vertex.serializer.VertexSerializer;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class VertexSerializerRegistryImpl {
    private static final VertexSerializerRegistryImpl INSTANCE = new VertexSerializerRegistryImpl();
    private static final Map<VertexFormat, Integer> FORMAT_IDS = new IdentityHashMap<>();

    private final Map<Long, VertexSerializer> serializers = new HashMap<>();
    /** How many times {@link #find} searched the table (a cache in front of it saves searches). */
    public int searches;

    public VertexSerializerRegistryImpl() {}

    public static VertexSerializerRegistryImpl instance() {
        return INSTANCE;
    }

    /** A key for the pair (source, destination): each format gets a small id on first use. */
    public static long createKey(VertexFormat source, VertexFormat destination) {
        return (long) formatId(source) << 32 | formatId(destination) & 0xFFFFFFFFL;
    }

    private static synchronized int formatId(VertexFormat format) {
        return FORMAT_IDS.computeIfAbsent(format, f -> FORMAT_IDS.size() + 1);
    }

    public VertexSerializer get(VertexFormat source, VertexFormat destination) {
        return find(createKey(source, destination));
    }

    public VertexSerializer find(long identifier) {
        searches++;
        synchronized (serializers) {
            return serializers.get(identifier);
        }
    }

    public void registerSerializer(VertexFormat source, VertexFormat destination, VertexSerializer serializer) {
        synchronized (serializers) {
            serializers.put(createKey(source, destination), serializer);
        }
    }
}
