/*
 * Replaces the sky and cloud colors that class_638 returns with constants from HalloweenSky, but
 * only while HalloweenDimension.isActive accepts that same instance. Each injection runs at
 * RETURN, so the original method computes its value first and the callback then swaps it out. When
 * the check fails, the original value passes through untouched. The two handlers share no state.
 */
package dev.elnedor.journeyclient.mixin;

import dev.elnedor.journeyclient.environment.HalloweenDimension;
import dev.elnedor.journeyclient.environment.HalloweenSky;

import net.minecraft.class_243;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides the default sky and cloud colors with the Halloween palette.
 * Both colors are injected at RETURN so they always reflect the constants
 * in {@link HalloweenSky} regardless of what the original method computed.
 */
@Mixin(class_638.class)
public abstract class ClientLevelMixin {

	/**
	 * Overrides the sky color returned by {@code getSkyColor} with the
	 * Halloween sky color.
	 *
	 * @param pos         the position passed to the original method (unused)
	 * @param tickDelta   the partial tick passed to the original method (unused)
	 * @param cir         the callback carrying the original computed value
	 */
	@Inject(method = "getSkyColor", at = @At("RETURN"), cancellable = true)
	private void journeyclient$halloweenSkyColor(class_243 pos, float tickDelta, CallbackInfoReturnable<class_243> cir) {
		// The double cast through Object lets the mixin refer to itself as the target type; at
		// runtime this is the class_638 instance whose method is returning.
		if (!HalloweenDimension.isActive((class_638) (Object) this)) {
			return;
		}
		// setReturnValue is allowed only because the injection is declared cancellable; it
		// discards the value the original method already built.
		cir.setReturnValue(HalloweenSky.SKY_COLOR);
	}

	/**
	 * Overrides the cloud color returned by {@code getCloudColor} with the
	 * Halloween cloud color.
	 *
	 * <p>Gated on {@link HalloweenDimension#isActive} so cloud layers in
	 * any other world are unaffected.
	 *
	 * @param tickDelta  the partial tick passed to the original method (unused)
	 * @param cir        the callback carrying the original computed value
	 */
	@Inject(method = "getCloudColor", at = @At("RETURN"), cancellable = true)
	private void journeyclient$halloweenCloudColor(float tickDelta, CallbackInfoReturnable<class_243> cir) {
		if (!HalloweenDimension.isActive((class_638) (Object) this)) {
			return;
		}
		cir.setReturnValue(HalloweenSky.CLOUD_COLOR);
	}
}
