/*
 * Stand-in for JEI's VanillaClientRecipeLoader: builds the vanilla recipe map JEI shows. Like JEI,
 * its body reassigns the registry-access parameter (ASTORE 0) to the lookup it goes on with, which
 * is what Journey Client's JEI Tag Fix patch is about: code injected later that reads the
 * parameter must still see the caller's argument.
 */
package mezz.jei.common.recipes;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeMap;

import java.util.Objects;

public final class VanillaClientRecipeLoader {
    /** The registry access the last load went on with (after the reassignment). */
    public static volatile RegistryAccess lastLookup;

    private VanillaClientRecipeLoader() {}

    public static RecipeMap loadVanillaRecipeRegistry(RegistryAccess registryAccess) {
        Objects.requireNonNull(registryAccess, "registryAccess");
        // JEI reads vanilla recipes against the built-in registries, not the caller's.
        registryAccess = RegistryAccess.EMPTY;
        lastLookup = registryAccess;
        return new RecipeMap();
    }
}
