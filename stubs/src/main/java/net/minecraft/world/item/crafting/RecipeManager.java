/*
 * Stand-in for Minecraft's RecipeManager: reads recipe JSON (its "type" names the serializer, whose codec reads the
 * rest), keeps the recipes by id, and crafts: finds the matching crafting recipe, assembles it and gives the
 * leftovers.
 */
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");

    private RecipeMap recipes = RecipeMap.EMPTY;

    /** Replaces the recipes with those read from the JSON documents (by recipe id); bad ones are logged and skipped. */
    public void load(Map<Identifier, JsonElement> documents) {
        Map<Identifier, Recipe<?>> loaded = new LinkedHashMap<>();
        for (Map.Entry<Identifier, JsonElement> entry : documents.entrySet()) {
            Recipe<?> recipe = read(entry.getKey(), entry.getValue());
            if (recipe != null) loaded.put(entry.getKey(), recipe);
        }
        recipes = new RecipeMap(loaded);
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    /** One recipe from its JSON, or null (logged) when its type is unknown or it does not decode. */
    public static Recipe<?> read(Identifier id, JsonElement json) {
        if (!json.isJsonObject()) {
            LOGGER.error("Recipe {} is not a JSON object", id);
            return null;
        }
        JsonObject object = json.getAsJsonObject();
        Identifier type = object.has("type") ? Identifier.tryParse(object.get("type").getAsString()) : null;
        RecipeSerializer<?> serializer = type == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
        if (serializer == null) {
            LOGGER.error("Recipe {} has unknown type {}", id, object.get("type"));
            return null;
        }
        DataResult<? extends Recipe<?>> result = serializer.codec().codec().parse(JsonOps.INSTANCE, object);
        if (result.result().isEmpty()) {
            LOGGER.error("Recipe {} does not decode: {}", id, result.error().map(Object::toString).orElse("?"));
            return null;
        }
        return result.result().get();
    }

    public RecipeMap recipeMap() {
        return recipes;
    }

    public Optional<CraftingRecipe> getCraftingRecipeFor(CraftingInput input, Level level) {
        return recipes.findCraftingRecipe(input, level);
    }

    /** The crafted result for the grid, or EMPTY when no recipe matches. */
    public ItemStack craft(CraftingInput input, Level level) {
        return getCraftingRecipeFor(input, level).map(recipe -> recipe.assemble(input)).orElse(ItemStack.EMPTY);
    }

    /** What stays in the grid after crafting: the recipe's remainders, or the grid less one of each stack. */
    public NonNullList<ItemStack> getRemainingItemsFor(CraftingInput input, Level level) {
        Optional<CraftingRecipe> recipe = getCraftingRecipeFor(input, level);
        if (recipe.isPresent()) return recipe.get().getRemainingItems(input);
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) remaining.set(i, input.getItem(i));
        return remaining;
    }
}
