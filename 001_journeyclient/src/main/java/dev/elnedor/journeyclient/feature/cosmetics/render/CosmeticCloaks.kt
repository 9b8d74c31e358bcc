/*
 * Decides whether a player's cloak cosmetic replaces the vanilla cape or the elytra texture, and
 * submits the posed model for it. Both entry points find the live Player from the render state's
 * id and pick either a fixed texture or the animation frame for the player's tickCount. The
 * Boolean result is true when this code took charge of the draw, including choosing to draw
 * nothing, and false when no cloak applies. An equipped backpack always wins, so no cloak is drawn
 * for that player.
 */
package dev.elnedor.journeyclient.feature.cosmetics.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import dev.elnedor.journeyclient.core.render.submitPosedModel
import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType
import dev.elnedor.journeyclient.feature.cosmetics.model.part.CloakTexturePart
import dev.elnedor.journeyclient.feature.cosmetics.model.part.PartType
import dev.elnedor.journeyclient.feature.cosmetics.state.CosmeticEntities
import kotlin.jvm.JvmStatic
import net.minecraft.client.Minecraft
import net.minecraft.client.model.HumanoidModel
import net.minecraft.client.model.`object`.equipment.ElytraModel
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.entity.state.AvatarRenderState
import net.minecraft.client.renderer.entity.state.HumanoidRenderState
import net.minecraft.client.renderer.rendertype.RenderTypes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Items

object CosmeticCloaks {
    /**
     * Null when no client level is loaded or when the id belongs to an entity that is not a
     * Player.
     */
    private fun player(state: AvatarRenderState): Player? {
        val level = Minecraft.getInstance().level ?: return null
        return level.getEntity(state.id) as? Player
    }

    /**
     * Only the first CLOAK_TEXTURE part counts, so a cloak cosmetic without one is treated the
     * same as having no cloak.
     */
    private fun cloak(player: Player): CloakTexturePart? {
        val cosmetic = CosmeticEntities.getEquippedCosmetic(player.uuid, CosmeticType.CLOAK) ?: return null
        return cosmetic.getFirstPartOfType(PartType.CLOAK_TEXTURE) as? CloakTexturePart
    }

    @JvmStatic
    fun submitCape(
        state: AvatarRenderState,
        model: HumanoidModel<AvatarRenderState>,
        pose: PoseStack,
        collector: SubmitNodeCollector,
        light: Int,
    ): Boolean {
        val player = player(state) ?: return false
        // An equipped backpack takes the place of the cloak
        if (CosmeticEntities.getEquippedCosmetic(player.uuid, CosmeticType.BACKPACK) != null) return true
        val part = cloak(player) ?: return false
        // Returning true with nothing submitted hides the cape when the player is invisible, has
        // capes turned off, or wears an elytra, which submitWings handles.
        if (state.isInvisible || !state.showCape || state.chestEquipment.`is`(Items.ELYTRA)) return true
        model.setupAnim(state)
        // Frames follow tickCount, so an animated cloak advances once per game tick; a missing
        // texture returns false.
        val texture = (if (part.isAnimated) part.getFrame(player.tickCount) else part.baseTexture) ?: return false
        // Emissive cloaks take full brightness; others take the passed light.
        model.root().submitPosedModel(pose, collector, RenderTypes.entitySolid(texture), if (part.isEmissive) LightTexture.FULL_BRIGHT else light)
        // The glow is a second translucent pass over the same posed model, drawn only when the
        // part is emissive and a texture exists for this frame.
        val emissive = if (part.isAnimated) part.getEmissiveFrame(player.tickCount) else part.emissiveTexture
        if (part.isEmissive && emissive != null) {
            model.root().submitPosedModel(pose, collector, RenderTypes.entityTranslucentEmissive(emissive), LightTexture.FULL_BRIGHT)
        }
        return true
    }

    @JvmStatic
    fun submitWings(
        state: HumanoidRenderState,
        model: ElytraModel,
        pose: PoseStack,
        collector: SubmitNodeCollector,
        light: Int,
    ): Boolean {
        if (state !is AvatarRenderState || !state.chestEquipment.`is`(Items.ELYTRA)) return false
        val player = player(state) ?: return false
        if (CosmeticEntities.getEquippedCosmetic(player.uuid, CosmeticType.BACKPACK) != null) return true
        val part = cloak(player) ?: return false
        if (!state.showCape) return false
        val texture = (if (part.isAnimated) part.getFrame(player.tickCount) else part.baseTexture) ?: return false
        pose.pushPose()
        pose.translate(0.0f, 0.0f, 0.125f)
        // While standing, lean, flap and sway tilt the wings like a cape. For example, capeLean 30
        // and capeFlap 0 raise the wings by 0.2*30/150 = 0.04 and pitch them 6+15 = 21 degrees.
        if (!state.isCrouching && !state.isFallFlying) {
            pose.translate(0.0f, 0.2f * state.capeLean / 150.0f, 0.0f)
            pose.rotate(Axis.XP.rotationDegrees(6.0f + state.capeLean / 2.0f + state.capeFlap))
            pose.rotate(Axis.YP.rotationDegrees(state.capeLean2 / 2.0f))
            pose.rotate(Axis.ZP.rotationDegrees(state.capeLean2 / 2.0f))
        }
        model.setupAnim(state)
        val type = if (state.chestEquipment.hasFoil()) RenderTypes.armorCutoutNoCullGlint(texture) else RenderTypes.armorCutoutNoCull(texture)
        // Emissive cloaks use full brightness on the base pass as well.
        model.root().submitPosedModel(pose, collector, type, if (part.isEmissive) LightTexture.FULL_BRIGHT else light)
        val emissive = if (part.isAnimated) part.getEmissiveFrame(player.tickCount) else part.emissiveTexture
        if (part.isEmissive && emissive != null) {
            model.root().submitPosedModel(pose, collector, RenderTypes.entityTranslucentEmissive(emissive), LightTexture.FULL_BRIGHT)
        }
        pose.popPose()
        return true
    }
}
