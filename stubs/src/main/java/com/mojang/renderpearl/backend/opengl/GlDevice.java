/* Stand-in for RenderPearl's OpenGL device: a real OpenGL 4.5 context, made offscreen with EGL (Mesa's surfaceless
   platform, no window or X server), current on the thread that made it. Its buffers are GlBuffers: real GL buffers,
   with the recording device's CPU copy beside them. */
package com.mojang.renderpearl.backend.opengl;

import static org.lwjgl.egl.EGL15.*;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.device.DeviceInfo;
import com.mojang.renderpearl.api.device.GpuDevice;
import java.util.function.Supplier;
import org.lwjgl.BufferUtils;
import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL44;
import org.lwjgl.opengl.GL45;
import org.lwjgl.system.JNI;
import org.slf4j.LoggerFactory;

public class GlDevice extends GpuDevice {
    private static final int EGL_PLATFORM_SURFACELESS_MESA = 0x31DD;

    private GlDevice(String renderer) {
        super(new DeviceInfo(renderer, false));
    }

    /** A GL device when system property journeyclient.render.egl is true and a context can be made; else the CPU one. */
    public static GpuDevice createOrCpu() {
        if (!Boolean.getBoolean("journeyclient.render.egl")) return new GpuDevice();
        try {
            long display = JNI.invokePPP(EGL_PLATFORM_SURFACELESS_MESA, EGL_DEFAULT_DISPLAY, 0L,
                    EGL.getFunctionProvider().getFunctionAddress("eglGetPlatformDisplay"));
            int[] major = {0}, minor = {0};
            if (display == 0 || !eglInitialize(display, major, minor)) throw new IllegalStateException("no EGL display");
            EGL.createDisplayCapabilities(display, major[0], minor[0]);
            eglBindAPI(EGL_OPENGL_API);
            PointerBuffer config = BufferUtils.createPointerBuffer(1);
            int[] count = {0};
            eglChooseConfig(display, new int[] {EGL_SURFACE_TYPE, EGL_PBUFFER_BIT, EGL_RENDERABLE_TYPE, EGL_OPENGL_BIT, EGL_NONE},
                    config, count);
            if (count[0] == 0) throw new IllegalStateException("no EGL config for OpenGL");
            long context = eglCreateContext(display, config.get(0), EGL_NO_CONTEXT, new int[] {EGL_CONTEXT_MAJOR_VERSION, 4,
                    EGL_CONTEXT_MINOR_VERSION, 5, EGL_CONTEXT_OPENGL_PROFILE_MASK, EGL_CONTEXT_OPENGL_CORE_PROFILE_BIT, EGL_NONE});
            if (context == 0 || !eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, context)) {
                throw new IllegalStateException("no OpenGL 4.5 context (EGL error " + eglGetError() + ")");
            }
            GL.createCapabilities();
            String renderer = GL11.glGetString(GL11.GL_RENDERER);
            LoggerFactory.getLogger("RenderSystem").info("OpenGL device: {} ({})", renderer, GL11.glGetString(GL11.GL_VERSION));
            return new GlDevice(renderer);
        } catch (RuntimeException | LinkageError e) {
            LoggerFactory.getLogger("RenderSystem").warn("No OpenGL context; using the CPU recording device", e);
            return new GpuDevice();
        }
    }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        int handle = GL45.glCreateBuffers();
        GL45.glNamedBufferStorage(handle, size, GL44.GL_DYNAMIC_STORAGE_BIT);
        GlBuffer buffer = new GlBuffer(label == null ? null : label.get(), usage, size, handle);
        buffers.add(buffer);
        return buffer;
    }
}
