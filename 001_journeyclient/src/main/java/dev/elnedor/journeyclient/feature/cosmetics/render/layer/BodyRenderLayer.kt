/*
 * Draws the player's equipped backpack cosmetic as a render layer attached to the body model part.
 * It resolves the avatar state to a Player in the client level and computes the partial tick.
 * renderCosmeticParts then draws the parts under a transform that follows the body and applies the
 * head-item offset. If there is no live player or no equipped backpack, nothing is drawn.
 */
package dev.elnedor.journeyclient.feature.cosmetics.render.layer

import com.mojang.blaze3d.vertex.PoseStack

import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType
import dev.elnedor.journeyclient.feature.cosmetics.state.CosmeticEntities

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.client.Minecraft
import net.minecraft.client.model.player.PlayerModel
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.entity.RenderLayerParent
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer
import net.minecraft.client.renderer.entity.layers.RenderLayer
import net.minecraft.client.renderer.entity.state.AvatarRenderState
import net.minecraft.world.entity.player.Player

@Environment(EnvType.CLIENT)
class BodyRenderLayer(
    renderLayerParent: RenderLayerParent<AvatarRenderState, PlayerModel>,
    val isAlex: Boolean
) : RenderLayer<AvatarRenderState, PlayerModel>(renderLayerParent) {

    override fun submit(
        poseStack: PoseStack,
        collector: SubmitNodeCollector,
        packedLight: Int,
        state: AvatarRenderState,
        yRot: Float,
        xRot: Float
    ) {
        val player = Minecraft.getInstance().level?.getEntity(state.id) as? Player ?: return
        // Subtracting the whole tickCount leaves the fraction of the current tick. For example,
        // 57.6 minus 57 gives 0.6.
        val partialTick = state.ageInTicks - player.tickCount
        val ageInTicks = state.ageInTicks

        CosmeticEntities.getEquippedCosmetic(player.uuid, CosmeticType.BACKPACK)?.apply {
            renderCosmeticParts(this, player, isAlex, this@BodyRenderLayer.parentModel.body, poseStack, collector, packedLight, partialTick, ageInTicks) {
                // The body's own position and rotation come first, so the offset below is applied
                // in body space.
                this@BodyRenderLayer.parentModel.body.translateAndRotate(it)
                CustomHeadLayer.translateToHead(it, CustomHeadLayer.Transforms.DEFAULT)
            }
        }
    }
}
