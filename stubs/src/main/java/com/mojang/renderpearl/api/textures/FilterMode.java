/* Stand-in for RenderPearl's FilterMode: texture sampling filter. */
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
