/*
 * supports tells whether a slice can be written through OpenGL direct state access. write performs
 * the upload with glNamedBufferSubData at the slice's offset. write casts to GlBuffer, so it
 * relies on supports having returned true.
 */
package dev.elnedor.journeyclient.core.render;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.backend.opengl.GlBuffer;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GLCapabilities;

/** Uploads OpenGL buffer slices with direct-state access. */
public final class OpenGlBufferUpload {
    private OpenGlBufferUpload() {}

    public static boolean supports(GpuBufferSlice destination) {
        if (!(destination.buffer() instanceof GlBuffer)) return false;
        // Requires the buffer's copy-destination usage flag.
        if ((destination.buffer().usage() & GpuBuffer.USAGE_COPY_DST) == 0) return false;
        GLCapabilities caps = GL.getCapabilities();
        // Direct state access is core in OpenGL 4.5 or comes from the ARB extension. LWJGL's
        // GL.getCapabilities needs a context current on this thread.
        return caps.OpenGL45 || caps.GL_ARB_direct_state_access;
    }

    public static void write(GpuBufferSlice destination, ByteBuffer data) {
        GlBuffer buffer = (GlBuffer) destination.buffer();
        if (buffer.isClosed()) throw new IllegalStateException("Upload destination is closed");
        buffer.checkCanBeUsed();
        // LWJGL uploads the bytes from data's position to its limit.
        ARBDirectStateAccess.glNamedBufferSubData(buffer.handle(), destination.offset(), data);
    }
}
