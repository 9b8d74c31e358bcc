/* Stand-in for RenderPearl's OpenGL buffer: a GpuBuffer with a GL name. Only made when a GL context exists. */
package com.mojang.renderpearl.backend.opengl;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

public class GlBuffer extends GpuBuffer {
    private final int handle;

    public GlBuffer(String label, int usage, long size, int handle) {
        super(label, usage, size);
        this.handle = handle;
    }

    public int handle() {
        return handle;
    }

    public void checkCanBeUsed() {
        if (isClosed()) throw new IllegalStateException("Buffer already closed: " + this);
    }
}
