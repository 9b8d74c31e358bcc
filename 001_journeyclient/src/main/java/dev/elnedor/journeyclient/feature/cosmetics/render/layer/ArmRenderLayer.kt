/*
 * Draws the player's equipped arm cosmetic as a render layer on the player model, anchored to the
 * left arm. Each submit looks the avatar state up as a live Player in the client level and derives
 * the partial tick. It then hands the cosmetic to renderCosmeticParts with a pose transform that
 * moves to the left hand. If there is no player or no equipped arm cosmetic, nothing is drawn.
 */
package dev.elnedor.journeyclient.feature.cosmetics.render.layer

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis

import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType
import dev.elnedor.journeyclient.feature.cosmetics.state.CosmeticEntities

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.client.Minecraft
import net.minecraft.client.model.player.PlayerModel
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.entity.RenderLayerParent
import net.minecraft.client.renderer.entity.layers.RenderLayer
import net.minecraft.client.renderer.entity.state.AvatarRenderState
import net.minecraft.world.entity.HumanoidArm
import net.minecraft.world.entity.player.Player

@Environment(EnvType.CLIENT)
class ArmRenderLayer(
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
        // The age holds the partial tick in its fraction. For example, ageInTicks 120.25 minus
        // tickCount 120 gives 0.25.
        val partialTick = state.ageInTicks - player.tickCount
        val ageInTicks = state.ageInTicks

        CosmeticEntities.getEquippedCosmetic(player.uuid, CosmeticType.ARM)?.apply {
            // The trailing true is the arm flag, which renderCosmeticParts forwards only to item
            // parts.
            renderCosmeticParts(this, player, isAlex, this@ArmRenderLayer.parentModel.leftArm, poseStack, collector, packedLight, partialTick, ageInTicks, true) {
                this@ArmRenderLayer.parentModel.translateToHand(state, HumanoidArm.LEFT, it)
                // After the hand is reached, these rotations and the offset orient and place the
                // cosmetic. They run inside renderCosmeticParts' push and pop, so they do not leak
                // into later layers.
                it.rotate(Axis.XP.rotationDegrees(-90.0f))
                it.rotate(Axis.YP.rotationDegrees(180.0f))
                it.translate(0.0f, 0.125f, -0.625f)
            }
        }
    }
}
