/* Stand-in for the game's sampler cache: one shared GpuSampler per wrap/filter combination. */
package com.mojang.renderpearl.api.textures;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SamplerCache {
    private final Map<List<Object>, GpuSampler> samplers = new HashMap<>();

    public GpuSampler getSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag) {
        return samplers.computeIfAbsent(List.of(u, v, min, mag), key -> new GpuSampler(u, v, min, mag));
    }

    public GpuSampler getRepeat(FilterMode filter) {
        return getSampler(AddressMode.REPEAT, AddressMode.REPEAT, filter, filter);
    }

    public GpuSampler getClampToEdge(FilterMode filter) {
        return getSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, filter, filter);
    }

    public void close() {
        samplers.values().forEach(GpuSampler::close);
        samplers.clear();
    }
}
