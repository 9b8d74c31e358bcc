/*
 * Runs after vanilla fog setup returns. When HalloweenFog applies to the camera, it lets
 * HalloweenFog adjust the terrain fog distances of the returned FogData, using the render distance
 * in blocks and the current partial tick.
 */
package dev.elnedor.journeyclient.mixin.halloween;

import dev.elnedor.journeyclient.feature.halloween.render.HalloweenFog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FogRenderer.class)
public abstract class FogRendererMixin {
    @Inject(method = "setupFog", at = @At("RETURN"))
    private void journeyclient$halloweenFog(
        Camera camera,
        int chunks,
        DeltaTracker delta,
        float darken,
        ClientLevel level,
        CallbackInfoReturnable<FogData> cir
    ) {
        if (HalloweenFog.affects(camera)) {
            // chunks * 16F turns the render distance from chunks into blocks; for example, 12
            // chunks gives 192 blocks. The callback's return value is never replaced, so any
            // change has to be made on the FogData object itself.
            HalloweenFog.applyTerrainDistances(
                cir.getReturnValue(),
                chunks * 16F,
                delta.getGameTimeDeltaPartialTick(false)
            );
        }
    }
}
