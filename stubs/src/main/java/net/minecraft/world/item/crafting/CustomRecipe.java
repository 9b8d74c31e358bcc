/* Stand-in for Minecraft's CustomRecipe: a crafting recipe defined in code rather than by ingredients. */
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class CustomRecipe implements CraftingRecipe {
    protected CustomRecipe() {
    }

    @Override
    public abstract boolean matches(CraftingInput input, Level level);

    @Override
    public abstract ItemStack assemble(CraftingInput input);

    @Override
    public abstract RecipeSerializer<? extends CustomRecipe> getSerializer();

    /**
     * This always leaves the grid empty. Minecraft's crafting recipes by default leave each item's
     * crafting remainder, such as an empty bucket.
     */
    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    @Override
    public boolean isSpecial() {
        return true;
    }
}
