/* Stand-in for Fabric API's FabricCreativeModeTabOutput: the item list of a creative tab being built. */
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.level.ItemLike;

@FunctionalInterface
public interface FabricCreativeModeTabOutput {
    /** Appends the item to the tab's contents. */
    void accept(ItemLike item);
}
