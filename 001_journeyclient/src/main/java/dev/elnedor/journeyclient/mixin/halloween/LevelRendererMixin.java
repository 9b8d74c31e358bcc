/*
 * Runs at the end of each level render, once the world is in the main target's colour and depth
 * and before the hand and GUI are drawn. It hands HalloweenColorGrade that frame's camera render
 * state and projection, so the grade pass draws over the finished world.
 */
package dev.elnedor.journeyclient.mixin.halloween;

import dev.elnedor.journeyclient.feature.halloween.render.HalloweenColorGrade;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    @Shadow @Final private LevelRenderState levelRenderState;

    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void journeyclient$colorGrade(DeltaTracker delta, Camera camera, CallbackInfo ci) {
        // The render state holds this frame's extracted camera; its projection is the one the
        // world was drawn with. The grade itself checks the dimension and its own failure latch.
        CameraRenderState cameraState = levelRenderState.cameraRenderState;
        HalloweenColorGrade.render(cameraState, cameraState.projectionMatrix);
    }
}
