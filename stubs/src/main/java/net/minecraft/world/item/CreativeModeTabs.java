/* Stand-in for Minecraft's CreativeModeTabs: the keys of the built-in creative tabs. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = key("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = key("functional_blocks");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients");

    private CreativeModeTabs() {
    }

    /** Builds a tab's contents as the creative inventory does; mods add theirs through the tab's Fabric event. */
    public static List<ItemStack> buildContents(ResourceKey<CreativeModeTab> tab) {
        List<ItemStack> items = new ArrayList<>();
        CreativeModeTabEvents.modifyOutputEvent(tab).invoker().modifyOutput(item -> items.add(new ItemStack(item)));
        return items;
    }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(name));
    }
}
