/*
 * Recolors and reshapes fog for cameras that HalloweenFog.affects accepts, by letting class_758
 * run its own setup and then overwriting the results at TAIL. The color handler rewrites the three
 * shadowed static floats and reissues the clear color from them. The distance handler passes only
 * the field_20946 fog mode on to HalloweenFog.applyTerrainDistances. Because both run after the
 * original code, any value that code wrote is replaced rather than blended.
 */
package dev.elnedor.journeyclient.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.elnedor.journeyclient.environment.HalloweenFog;

import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adjusts the fog of the Halloween dimension in two injections: one
 * after the fog color is computed, one after the terrain fog distances
 * are computed.
 */
@Mixin(class_758.class)
public abstract class FogRendererMixin {

	/**
	 * These are shadowed static fields of class_758. The color handler writes field_4034,
	 * field_4033 and field_4032 in that order, then passes them as the red, green and blue
	 * arguments of RenderSystem.clearColor.
	 */
	@Shadow private static float field_4034;
	@Shadow private static float field_4033;
	@Shadow private static float field_4032;

	/**
	 * Replaces the computed fog color and clear color with the Halloween
	 * fog palette after {@code setupColor} has run.
	 *
	 * @param camera           the active camera
	 * @param partialTicks     the interpolation fraction for the current frame
	 * @param level            the client world in which the fog is computed
	 * @param renderDistance   the render distance passed to the original method
	 * @param darkenWorldAmount the darkening amount passed to the original method
	 * @param ci               the callback for the injected tail
	 */
	@Inject(method = "setupColor", at = @At("TAIL"))
	private static void journeyclient$halloweenFogColor(class_4184 camera, float partialTicks, class_638 level,
	                                                    int renderDistance, float darkenWorldAmount,
	                                                    CallbackInfo ci) {
		if (!HalloweenFog.affects(camera)) {
			return;
		}
		field_4034 = HalloweenFog.RED;
		field_4033 = HalloweenFog.GREEN;
		field_4032 = HalloweenFog.BLUE;
		// Reissuing the clear color after the assignments makes the framebuffer clear use the
		// three values just stored, with alpha fixed at 0.
		RenderSystem.clearColor(field_4034, field_4033, field_4032, 0.0f);
	}

	/**
	 * Overrides the terrain-mode fog bounds written during
	 * {@code setupFog} after the original computation has run.
	 *
	 * @param cameraEntity  the active camera
	 * @param fogMode       the fog mode requested by the current render pass
	 * @param renderDistance the far plane distance
	 * @param thickFog      whether thick fog is requested
	 * @param partialTicks  the interpolation fraction for the current frame
	 * @param ci            the callback for the injected tail
	 */
	@Inject(method = "setupFog", at = @At("TAIL"))
	private static void journeyclient$halloweenFogDistance(class_4184 cameraEntity,
	                                                       class_758.class_4596 fogMode,
	                                                       float renderDistance,
	                                                       boolean thickFog,
	                                                       float partialTicks,
	                                                       CallbackInfo ci) {
		// The mode is checked before HalloweenFog.affects, so any other fog mode returns at once
		// and keeps the distances the original method set.
		if (fogMode != class_758.class_4596.field_20946) {
			return;
		}
		if (!HalloweenFog.affects(cameraEntity)) {
			return;
		}
		// Both partial arguments are forwarded unchanged; thickFog is not consulted, so the
		// override applies whether or not thick fog was requested.
		HalloweenFog.applyTerrainDistances(renderDistance, partialTicks);
	}

}
