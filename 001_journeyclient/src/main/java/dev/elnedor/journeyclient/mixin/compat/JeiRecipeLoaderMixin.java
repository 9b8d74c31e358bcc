/*
 * Declares an optional mixin on the JEI vanilla client recipe loader; it adds no members, so it
 * changes no behavior.
 */
package dev.elnedor.journeyclient.mixin.compat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "mezz.jei.common.recipes.VanillaClientRecipeLoader", remap = false)
public abstract class JeiRecipeLoaderMixin {
}
