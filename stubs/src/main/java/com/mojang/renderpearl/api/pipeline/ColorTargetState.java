/* Stand-in for RenderPearl's ColorTargetState: blending and write mask of a pipeline's colour target. */
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(boolean blend, boolean writeColor, boolean writeAlpha) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(false, true, true);
    public static final ColorTargetState TRANSLUCENT = new ColorTargetState(true, true, true);
}
