/* Stand-in for RenderPearl's OpenGL buffer: a GpuBuffer with a GL name. Only made when a GL context exists. */
package com.mojang.renderpearl.backend.opengl;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import java.nio.ByteBuffer;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL45;

public class GlBuffer extends GpuBuffer {
    private final int handle;

    public GlBuffer(String label, int usage, long size, int handle) {
        super(label, usage, size);
        this.handle = handle;
    }

    public int handle() {
        return handle;
    }

    /** Keeps the GL buffer in step with the CPU copy. */
    @Override
    public void written(long offset, ByteBuffer bytes) {
        ByteBuffer direct = BufferUtils.createByteBuffer(bytes.remaining()).put(bytes.duplicate()).flip();
        GL45.glNamedBufferSubData(handle, offset, direct);
    }

    /** Reads bytes back from the GL buffer (glGetNamedBufferSubData). */
    public byte[] readBack(long offset, int length) {
        ByteBuffer out = BufferUtils.createByteBuffer(length);
        GL45.glGetNamedBufferSubData(handle, offset, out);
        byte[] bytes = new byte[length];
        out.get(bytes);
        return bytes;
    }

    @Override
    public void close() {
        if (!isClosed()) GL45.glDeleteBuffers(handle);
        super.close();
    }

    public void checkCanBeUsed() {
        if (isClosed()) throw new IllegalStateException("Buffer already closed: " + this);
    }
}
