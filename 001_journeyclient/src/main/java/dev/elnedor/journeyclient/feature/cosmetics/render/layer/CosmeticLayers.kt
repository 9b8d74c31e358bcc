/*
 * Adds the head, body and arm cosmetic layers to every player renderer in the given map, one set
 * per model type.
 */
package dev.elnedor.journeyclient.feature.cosmetics.render.layer

import kotlin.jvm.JvmStatic

import net.minecraft.client.player.AbstractClientPlayer
import net.minecraft.client.renderer.entity.player.AvatarRenderer
import net.minecraft.world.entity.player.PlayerModelType

object CosmeticLayers {

    @JvmStatic
    fun register(
        skinMap: Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>>,
    ) {
        for ((skin, renderer) in skinMap) {
            // Each layer learns whether its renderer draws the slim model, so it picks the
            // matching parts.
            val isAlex = skin == PlayerModelType.SLIM
            renderer.addLayer(HeadRenderLayer(renderer, isAlex))
            renderer.addLayer(BodyRenderLayer(renderer, isAlex))
            renderer.addLayer(ArmRenderLayer(renderer, isAlex))
        }
    }

}
