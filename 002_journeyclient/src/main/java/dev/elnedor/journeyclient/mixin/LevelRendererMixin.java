/*
 * Hooks two points of the class_761 frame. At the start of renderLevel, the frame's frustum and
 * projection matrices and a camera value go to HalloweenColorGrade while the Halloween dimension
 * is active. At the start of renderSky, HalloweenSky.render replaces the original sky drawing when
 * HalloweenDimension.ownsSky accepts the world. Both checks read the same shadowed field_4085,
 * which may be null, so isActive and ownsSky decide what a null world means.
 */
package dev.elnedor.journeyclient.mixin;

import dev.elnedor.journeyclient.environment.HalloweenColorGrade;
import dev.elnedor.journeyclient.environment.HalloweenDimension;
import dev.elnedor.journeyclient.environment.HalloweenSky;

import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;
import net.minecraft.class_9779;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures the frame matrices for the Halloween color grade and renders
 * the Halloween sky. Injects at the head of {@code renderSky} so the
 * Halloween sky runs first, then cancels the vanilla path whenever the
 * dimension owns the sky.
 */
@Mixin(class_761.class)
public abstract class LevelRendererMixin {

	@Shadow @Nullable private class_638 field_4085;

	// Records the view and projection matrices and camera position at the start of each frame.
	@Inject(method = "renderLevel", at = @At("HEAD"))
	private void journeyclient$captureFrame(class_9779 deltaTracker,
	                                        boolean renderBlockOutline,
	                                        class_4184 camera,
	                                        class_757 gameRenderer,
	                                        class_765 lightTexture,
	                                        Matrix4f frustumMatrix,
	                                        Matrix4f projectionMatrix,
	                                        CallbackInfo ci) {
		// This runs at HEAD, so the matrices are recorded before any of this frame's drawing in
		// renderLevel.
		if (HalloweenDimension.isActive(field_4085)) {
			HalloweenColorGrade.captureFrame(frustumMatrix, projectionMatrix,
				camera.method_19326());
		}
	}

	@Inject(method = "renderSky", at = @At("HEAD"), cancellable = true)
	private void journeyclient$renderHalloweenSky(Matrix4f frustumMatrix,
	                                              Matrix4f projectionMatrix,
	                                              float partialTick,
	                                              class_4184 camera,
	                                              boolean isFoggy,
	                                              Runnable skyFogSetup,
	                                              CallbackInfo ci) {
		if (!HalloweenDimension.ownsSky(this.field_4085)) {
			return;
		}
		HalloweenSky.render(frustumMatrix, camera, skyFogSetup);
		// Cancelling after rendering skips the original renderSky body entirely. That is why
		// skyFogSetup is forwarded: the body that received it no longer runs.
		ci.cancel();
	}
}
