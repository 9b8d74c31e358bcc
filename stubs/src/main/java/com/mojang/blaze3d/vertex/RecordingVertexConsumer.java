/* Stand-in helper (no vanilla counterpart by this name; plays the buffer builder's part): a VertexConsumer that keeps
   every vertex it receives so a caller can read them back. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class RecordingVertexConsumer implements VertexConsumer {
    public final List<Vertex> vertices = new ArrayList<>();
    private Vertex current;

    private Vertex current() {
        if (current == null) throw new IllegalStateException("No vertex started");
        return current;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // A vertex counts as soon as it starts. Fields never set keep their defaults (white, zero
        // UV, overlay, light and normal). Vanilla's BufferBuilder instead throws when a vertex
        // lacks an element its format needs.
        current = new Vertex(x, y, z);
        vertices.add(current);
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        current().color = argb;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        current().overlay = (v & 0xFFFF) << 16 | (u & 0xFFFF);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        current().light = (v & 0xFFFF) << 16 | (u & 0xFFFF);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        current().normalX = x;
        current().normalY = y;
        current().normalZ = z;
        return this;
    }

    /** Number of complete quads (every 4 vertices). */
    public int quadCount() {
        return vertices.size() / 4;
    }

    /** One recorded vertex, position already transformed by the pose. */
    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int color = 0xFFFFFFFF;
        public float u;
        public float v;
        public int overlay;
        public int light;
        public float normalX;
        public float normalY;
        public float normalZ;

        public Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            return "Vertex[" + x + ", " + y + ", " + z + ", color=" + Integer.toHexString(color) + ", uv=" + u + "/" + v
                    + ", light=" + light + "]";
        }
    }
}
