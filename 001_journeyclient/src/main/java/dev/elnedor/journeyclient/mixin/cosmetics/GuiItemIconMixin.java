/*
 * Draws a cosmetic item's 3D icon in GUI slots: CosmeticIcons queues a picture-in-picture state for
 * a stack that names a known cosmetic, and the vanilla item icon is then cancelled.
 */
package dev.elnedor.journeyclient.mixin.cosmetics;

import dev.elnedor.journeyclient.feature.cosmetics.render.icon.CosmeticIcons;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiGraphicsExtractor.class)
public abstract class GuiItemIconMixin {
    @Inject(
        method = "extractItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;III)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void journeyclient$cosmeticIcon(
        LivingEntity owner,
        Level level,
        ItemStack stack,
        int x,
        int y,
        int seed,
        CallbackInfo ci
    ) {
        if (CosmeticIcons.INSTANCE.render((GuiGraphicsExtractor) (Object) this, stack, x, y)) ci.cancel();
    }
}
