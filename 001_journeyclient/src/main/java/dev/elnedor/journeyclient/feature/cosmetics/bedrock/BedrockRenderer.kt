/*
 * Poses and draws Bedrock cosmetic models loaded by BedrockModels. pose resets the shared model
 * for an id to its default pose and, when both an animation name and a state are given, runs that
 * animation from BedrockAnimations. render does pose followed by a submit. renderPosed submits an
 * already posed part, so callers can adjust the pose stack in between.
 */
package dev.elnedor.journeyclient.feature.cosmetics.bedrock

import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.mojang.blaze3d.vertex.PoseStack
import dev.elnedor.journeyclient.core.render.createRenderType
import dev.elnedor.journeyclient.core.render.submitPosedModel
import net.minecraft.client.model.geom.ModelPart
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.rendertype.RenderType
import net.minecraft.resources.Identifier
import net.minecraft.world.entity.Entity

object BedrockRenderer {
    fun render(
        model: Identifier,
        texture: Identifier,
        poseStack: PoseStack,
        collector: SubmitNodeCollector,
        packedLight: Int,
        entity: Entity? = null,
        state: BedrockCosmeticState? = null,
        animation: String? = null,
        ageInTicks: Float = 0F,
        emissive: Boolean = false,
        translucent: Boolean = false
    ): Boolean {
        // Returns false without drawing when the model id was not loaded.
        val baked = pose(model, entity, state, animation, ageInTicks) ?: return false
        baked.submitPosedModel(poseStack, collector, renderType(texture, emissive, translucent), packedLight)
        return true
    }

    fun pose(
        model: Identifier,
        entity: Entity? = null,
        state: BedrockCosmeticState? = null,
        animation: String? = null,
        ageInTicks: Float = 0F
    ): ModelPart? {
        // Both lookups must succeed, so a model missing either view is treated as absent.
        val baked = BedrockModels.bakedOf(model) ?: return null
        val posable = BedrockModels.posableOf(model) ?: return null

        // Resetting the context and the default pose on every call keeps rotations from an earlier
        // wearer or frame from carrying into this one.
        posable.context = RenderContext()
        posable.setDefault()

        if (animation != null && state != null) {
            state.wearer = entity
            // An unknown animation name leaves the default pose. Animation time comes from the
            // state's animationSeconds.
            BedrockAnimations.get(animation)?.run(posable, state, state.animationSeconds, 0F, 0F, ageInTicks, 1F)
        }

        return baked
    }

    fun renderPosed(
        baked: ModelPart,
        texture: Identifier,
        poseStack: PoseStack,
        collector: SubmitNodeCollector,
        packedLight: Int,
        emissive: Boolean = false,
        translucent: Boolean = false
    ) {
        baked.submitPosedModel(poseStack, collector, renderType(texture, emissive, translucent), packedLight)
    }

    private fun renderType(texture: Identifier, emissive: Boolean, translucent: Boolean): RenderType =
        createRenderType(texture, emissive, translucent)
}
