/* Stand-in for JEI Tag Fix's mixin into JEI's VanillaClientRecipeLoader: reads the registry argument (slot 0)
   when loadVanillaRecipeRegistry returns, as the real mod reads it late in the method. */
package jeitagfix.mixin;

import jeitagfix.JeiTagFix;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeMap;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "mezz.jei.common.recipes.VanillaClientRecipeLoader", remap = false)
public abstract class VanillaClientRecipeLoaderMixin {
    @Inject(method = "loadVanillaRecipeRegistry", at = @At("RETURN"))
    private static void jeitagfix$readRegistryArgument(RegistryAccess registryAccess, CallbackInfoReturnable<RecipeMap> cir) {
        JeiTagFix.registryAccess = registryAccess;
    }
}
