/* Stand-in for Minecraft's Items: the built-in items the mod uses, registered in the item registry. */
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only these twelve items exist in this stub, unlike Minecraft's Items, which declares a field for
 * every vanilla item.
 */
public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item BRUSH = register("brush", new Item.Properties().durability(64));
    public static final Item SLIME_BALL = register("slime_ball", new Item.Properties());
    public static final Item HONEYCOMB = register("honeycomb", new Item.Properties());
    public static final Item GLOW_INK_SAC = register("glow_ink_sac", new Item.Properties());
    public static final Item INK_SAC = register("ink_sac", new Item.Properties());
    public static final Item SHEARS = register("shears", new Item.Properties().durability(238));
    public static final Item ELYTRA = register("elytra", new Item.Properties().durability(432));
    public static final Item PAINTING = register("painting", new Item.Properties());
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item STONE = register("stone", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());

    private Items() {
    }

    private static Item register(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
    }
}
