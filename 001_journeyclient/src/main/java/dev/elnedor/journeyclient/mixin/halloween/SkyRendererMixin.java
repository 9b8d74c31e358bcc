/*
 * Replaces vanilla sky rendering with HalloweenSky.render on the same render target whenever the
 * Halloween dimension owns the sky of the client's current level. Otherwise vanilla's render runs
 * unchanged.
 */
package dev.elnedor.journeyclient.mixin.halloween;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import dev.elnedor.journeyclient.feature.halloween.HalloweenDimension;
import dev.elnedor.journeyclient.feature.halloween.render.HalloweenSky;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.state.level.SkyRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SkyRenderer.class)
public abstract class SkyRendererMixin {
    @Shadow @Final private RenderTarget renderTarget;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void journeyclient$sky(
        GpuBufferSlice fog,
        SkyRenderState state,
        CallbackInfo ci
    ) {
        // The level comes from the Minecraft instance, not from the SkyRenderState argument.
        // Cancelling at HEAD skips all of vanilla's sky drawing for this call, so only
        // HalloweenSky draws the sky.
        if (HalloweenDimension.ownsSky(Minecraft.getInstance().level)) {
            HalloweenSky.render(renderTarget);
            ci.cancel();
        }
    }
}
