/* Stand-in for Sodium's EntityVertex: the 36-byte entity vertex layout and its writer. */
package net.caffeinemc.mods.sodium.api.vertex.format.common;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import org.lwjgl.system.MemoryUtil;

import java.util.List;

public final class EntityVertex {
    /** Bytes per vertex: position (3 floats), colour, uv (2 floats), overlay, light, normal. */
    public static final int STRIDE = 36;
    public static final VertexFormat FORMAT = new VertexFormat("sodium:entity", STRIDE,
            List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));

    private EntityVertex() {}

    public static void write(long ptr, float x, float y, float z, int color, float u, float v,
            int overlay, int light, int normal) {
        MemoryUtil.memPutFloat(ptr, x);
        MemoryUtil.memPutFloat(ptr + 4, y);
        MemoryUtil.memPutFloat(ptr + 8, z);
        MemoryUtil.memPutInt(ptr + 12, color);
        MemoryUtil.memPutFloat(ptr + 16, u);
        MemoryUtil.memPutFloat(ptr + 20, v);
        MemoryUtil.memPutInt(ptr + 24, overlay);
        MemoryUtil.memPutInt(ptr + 28, light);
        MemoryUtil.memPutInt(ptr + 32, normal);
    }
}
