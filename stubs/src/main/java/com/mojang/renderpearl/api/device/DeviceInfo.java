/* Stand-in for RenderPearl's DeviceInfo: facts about the GPU device (backend name, depth range). */
package com.mojang.renderpearl.api.device;

public class DeviceInfo {
    private final String backendName;
    private final boolean zZeroToOne;

    public DeviceInfo(String backendName, boolean zZeroToOne) {
        this.backendName = backendName;
        this.zZeroToOne = zZeroToOne;
    }

    public String getBackendName() {
        return backendName;
    }

    /** True when clip-space depth runs 0..1 (Vulkan style) rather than -1..1 (OpenGL). */
    public boolean isZZeroToOne() {
        return zZeroToOne;
    }
}
