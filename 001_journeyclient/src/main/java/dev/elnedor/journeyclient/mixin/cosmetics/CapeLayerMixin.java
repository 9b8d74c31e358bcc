/*
 * Lets CosmeticCloaks draw a cloak in place of the vanilla cape, with the layer's own cape model.
 * When it takes charge (a cloak, or a backpack hiding the cape) the vanilla cape is cancelled.
 */
package dev.elnedor.journeyclient.mixin.cosmetics;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.elnedor.journeyclient.feature.cosmetics.render.CosmeticCloaks;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CapeLayer.class)
public abstract class CapeLayerMixin {
    @Shadow @Final private HumanoidModel<AvatarRenderState> model;

    @Inject(
        method = "submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;ILnet/minecraft/client/renderer/entity/state/AvatarRenderState;FF)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void journeyclient$cloak(
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int light,
        AvatarRenderState state,
        float yRot,
        float xRot,
        CallbackInfo ci
    ) {
        if (CosmeticCloaks.submitCape(state, model, poseStack, collector, light)) ci.cancel();
    }
}
