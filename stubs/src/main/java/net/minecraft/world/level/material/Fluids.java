/* Stand-in for Minecraft's Fluids: the built-in fluids. */
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.FluidTags;

/**
 * No flowing water or lava exist here, unlike Minecraft's Fluids.
 */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", Set.of());
    public static final Fluid WATER = new Fluid("water", Set.of(FluidTags.WATER));
    public static final Fluid LAVA = new Fluid("lava", Set.of(FluidTags.LAVA));

    private Fluids() {
    }
}
