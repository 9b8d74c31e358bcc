/* Stand-in for RenderPearl's AddressMode: texture coordinate wrapping. */
package com.mojang.renderpearl.api.textures;

public enum AddressMode {
    REPEAT,
    CLAMP_TO_EDGE
}
