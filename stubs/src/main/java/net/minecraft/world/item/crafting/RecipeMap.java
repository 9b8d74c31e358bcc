/* Stand-in for Minecraft's RecipeMap: the loaded recipes, by id. */
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public class RecipeMap {
    public static final RecipeMap EMPTY = new RecipeMap(Map.of());

    private final Map<Identifier, Recipe<?>> recipes;

    public RecipeMap() {
        this(Map.of());
    }

    public RecipeMap(Map<Identifier, Recipe<?>> recipes) {
        this.recipes = new LinkedHashMap<>(recipes);
    }

    public static RecipeMap create(Map<Identifier, Recipe<?>> recipes) {
        return new RecipeMap(recipes);
    }

    public Collection<Recipe<?>> values() {
        return recipes.values();
    }

    /**
     * This gives the recipe or null. Minecraft's byKey takes a ResourceKey and returns a
     * RecipeHolder.
     */
    public Recipe<?> byKey(Identifier id) {
        return recipes.get(id);
    }

    /** The first crafting recipe that matches the grid. */
    public Optional<CraftingRecipe> findCraftingRecipe(CraftingInput input, Level level) {
        for (Recipe<?> recipe : recipes.values()) {
            if (recipe instanceof CraftingRecipe crafting && crafting.matches(input, level)) return Optional.of(crafting);
        }
        return Optional.empty();
    }
}
