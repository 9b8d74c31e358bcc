/*
 * Draws the player's equipped head cosmetic as a render layer attached to the head model part. It
 * maps the avatar state to a live Player and takes the partial tick from the age. It then calls
 * renderCosmeticParts with a transform that follows the head pose and applies the head-item
 * offset. If there is no player in the level or no head cosmetic, nothing is drawn.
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
class HeadRenderLayer(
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
        // The render state carries only the entity id, so the Player is fetched from the client
        // level. The as? cast returns early for an entity that is not a player.
        val player = Minecraft.getInstance().level?.getEntity(state.id) as? Player ?: return
        val partialTick = state.ageInTicks - player.tickCount
        val ageInTicks = state.ageInTicks

        CosmeticEntities.getEquippedCosmetic(player.uuid, CosmeticType.HEAD)?.apply {
            renderCosmeticParts(this, player, isAlex, this@HeadRenderLayer.parentModel.head, poseStack, collector, packedLight, partialTick, ageInTicks) {
                // Following the head first means the cosmetic turns and tilts with it.
                this@HeadRenderLayer.parentModel.head.translateAndRotate(it)
                CustomHeadLayer.translateToHead(it, CustomHeadLayer.Transforms.DEFAULT)
            }
        }
    }
}
