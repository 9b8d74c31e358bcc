/* Stand-in for Minecraft's Recipe: matches an input and makes a result, with leftovers. */
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    /** What stays in the grid after crafting; nothing by default. */
    default NonNullList<ItemStack> getRemainingItems(T input) {
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    default boolean isSpecial() {
        return false;
    }
}
