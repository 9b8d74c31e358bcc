/* Stand-in for RenderPearl's UniformType: the kinds of bindings a pipeline's bind group can hold. */
package com.mojang.renderpearl.api.pipeline;

public enum UniformType {
    UNIFORM_BUFFER,
    TEXEL_BUFFER,
    COMBINED_IMAGE_SAMPLER
}
