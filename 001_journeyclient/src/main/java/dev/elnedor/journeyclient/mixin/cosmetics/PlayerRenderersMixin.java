/*
 * Adds the cosmetic head, body and arm layers to the player renderers each time the entity render
 * dispatcher builds them on a resource reload, so the layers survive every reload.
 */
package dev.elnedor.journeyclient.mixin.cosmetics;

import dev.elnedor.journeyclient.feature.cosmetics.render.layer.CosmeticLayers;

import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.PlayerModelType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderDispatcher.class)
public abstract class PlayerRenderersMixin {
    @Shadow private Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers;

    @Inject(method = "onResourceManagerReload", at = @At("TAIL"))
    private void journeyclient$addCosmeticLayers(ResourceManager resourceManager, CallbackInfo ci) {
        // The renderers were just made anew, so each set of layers is added exactly once.
        CosmeticLayers.register(playerRenderers);
    }
}
