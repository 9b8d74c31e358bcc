/*
 * Draws one cosmetic's parts for a player in two passes. Parts that do not match the model type
 * are dropped first. Parts with physics go to CosmeticPhysics with the untransformed pose, and any
 * that it reports as not drawn are collected. Then, inside one pushed pose with the caller's
 * transform applied, item parts and static or undrawn model parts are rendered.
 */
package dev.elnedor.journeyclient.feature.cosmetics.render.layer

import com.mojang.blaze3d.vertex.PoseStack

import dev.elnedor.journeyclient.feature.cosmetics.model.Cosmetic
import dev.elnedor.journeyclient.feature.cosmetics.model.part.BedrockModelPart
import dev.elnedor.journeyclient.feature.cosmetics.model.part.ItemModelPart
import dev.elnedor.journeyclient.feature.cosmetics.physics.CosmeticPhysics
import dev.elnedor.journeyclient.feature.cosmetics.render.render

import net.minecraft.client.model.geom.ModelPart
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.world.entity.player.Player

fun renderCosmeticParts(
    cosmetic: Cosmetic,
    entity: Player,
    isAlex: Boolean,
    attachTo: ModelPart,
    poseStack: PoseStack,
    collector: SubmitNodeCollector,
    packedLight: Int,
    partialTick: Float,
    ageInTicks: Float,
    arm: Boolean = false,
    transform: (PoseStack) -> Unit,
) {
    val parts = cosmetic.parts.filter { part -> part.playerModelType.matches(isAlex) }
    // Returning here, before pushPose, keeps the pose stack balanced and skips the caller's
    // transform.
    if (parts.isEmpty()) {
        return
    }
    // Physics parts that fail to render through the physics system are drawn statically below
    var invalidPhysicsPartList: MutableList<BedrockModelPart>? = null
    for (part in parts) {
        if (part !is BedrockModelPart) continue
        if (part.physics == null) continue

        if (!CosmeticPhysics.render(entity, part, attachTo, poseStack, collector, packedLight, partialTick)) {
            // The list is created only on the first failure, so nothing is allocated when every
            // physics part renders.
            val invalidParts = invalidPhysicsPartList ?: ArrayList<BedrockModelPart>(1).also { invalidPhysicsPartList = it }
            invalidParts.add(part)
        }
    }

    poseStack.pushPose()
    transform(poseStack)

    for (part in parts) {
        when (part) {
            is ItemModelPart -> part.render(entity, poseStack, collector, packedLight, arm)
            is BedrockModelPart -> {
                // A physics part renders here only as a fallback. Parts already drawn by
                // CosmeticPhysics are skipped, so no part is drawn twice.
                if (part.physics == null || invalidPhysicsPartList?.contains(part) == true) {
                    part.render(entity, poseStack, collector, packedLight, partialTick, ageInTicks)
                }
            }
        }
    }

    poseStack.popPose()
}
