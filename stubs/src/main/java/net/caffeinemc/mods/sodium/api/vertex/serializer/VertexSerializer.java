/* Stand-in for Sodium's VertexSerializer: converts vertices from one format to another. */
package net.caffeinemc.mods.sodium.api.vertex.serializer;

@FunctionalInterface
public interface VertexSerializer {
    void serialize(long srcBuffer, long dstBuffer, int count);
}
