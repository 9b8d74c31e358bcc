/*
 * Lets CosmeticCloaks draw the elytra with a cloak's texture, using the elytra model the layer
 * would pick (baby or adult). When it takes charge the vanilla elytra is cancelled.
 */
package dev.elnedor.journeyclient.mixin.cosmetics;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.elnedor.journeyclient.feature.cosmetics.render.CosmeticCloaks;

import net.minecraft.client.model.object.equipment.ElytraModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.WingsLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the wings layer's submit at its head, so the cloak check runs before any vanilla elytra
 * geometry is queued.
 */
@Mixin(WingsLayer.class)
public abstract class WingsLayerMixin {
    /**
     * The layer's own elytra models, shadowed so the cloak is drawn on the same geometry as the
     * vanilla wings.
     */
    @Shadow @Final private ElytraModel elytraModel;
    @Shadow @Final private ElytraModel elytraBabyModel;

    /**
     * Cancellable, so a true result from submitWings stops the vanilla body and the wings are not
     * queued twice; a false result lets the vanilla elytra draw as usual.
     */
    @Inject(
        method = "submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;ILnet/minecraft/client/renderer/entity/state/HumanoidRenderState;FF)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void journeyclient$cloakWings(
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int light,
        HumanoidRenderState state,
        float yRot,
        float xRot,
        CallbackInfo ci
    ) {
        // Chosen per call from the render state, so a baby player's cloak wings use
        // elytraBabyModel and an adult's use elytraModel.
        ElytraModel model = state.isBaby ? elytraBabyModel : elytraModel;
        if (CosmeticCloaks.submitWings(state, model, poseStack, collector, light)) ci.cancel();
    }
}
