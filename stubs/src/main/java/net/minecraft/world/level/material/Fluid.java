/* Stand-in for Minecraft's Fluid: a fluid kind with its tags. */
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final String name;
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState;

    public Fluid(String name, Set<TagKey<Fluid>> tags) {
        this.name = name;
        this.tags = tags;
        this.defaultState = new FluidState(this, name.equals("empty") ? 0 : 8, true);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    /**
     * Only identity counts here, whereas Minecraft's water and lava also treat their flowing forms
     * as the same fluid.
     */
    public boolean isSame(Fluid other) {
        return other == this;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Fluid{minecraft:" + name + "}";
    }
}
