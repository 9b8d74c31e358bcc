/*
 * Runs at the end of each level extraction. While the Halloween dimension is active for the
 * extractor's level, it overwrites the cloud color and sky color in the extracted render state, so
 * later rendering sees these colors instead of vanilla's.
 */
package dev.elnedor.journeyclient.mixin.halloween;

import dev.elnedor.journeyclient.feature.halloween.HalloweenDimension;
import dev.elnedor.journeyclient.feature.halloween.render.HalloweenSky;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelExtractor.class)
public abstract class LevelExtractorMixin {
    @Shadow private ClientLevel level;
    @Shadow @Final private LevelRenderState levelRenderState;

    @Inject(method = "extract", at = @At("TAIL"))
    private void journeyclient$skyColors(
        DeltaTracker delta,
        Camera camera,
        float partialTick,
        CallbackInfo ci
    ) {
        if (HalloweenDimension.isActive(level)) {
            // Injecting at TAIL means these writes replace whatever vanilla extract stored this
            // frame; outside the dimension, vanilla's colors stay untouched.
            levelRenderState.cloudColor = HalloweenSky.CLOUD_COLOR;
            levelRenderState.skyRenderState.skyColor = HalloweenSky.SKY_COLOR;
        }
    }
}
