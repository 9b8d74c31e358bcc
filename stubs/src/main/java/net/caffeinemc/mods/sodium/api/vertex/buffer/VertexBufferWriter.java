/* Stand-in for Sodium's VertexBufferWriter: takes blocks of already-encoded vertices. */
package net.caffeinemc.mods.sodium.api.vertex.buffer;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import org.lwjgl.system.MemoryStack;

public interface VertexBufferWriter {
    /** Copies {@code count} vertices of {@code format} starting at {@code ptr}. */
    void push(MemoryStack stack, long ptr, int count, VertexFormat format);
}
