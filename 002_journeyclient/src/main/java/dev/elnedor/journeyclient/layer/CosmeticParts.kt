/*
 * Renders one cosmetic's parts on a player, keeping only the parts that match the player's model
 * type. Bedrock parts driven by physics go first to CosmeticPhysics, which draws them itself.
 * Everything else, plus any physics part it declined, is drawn inside a pushed pose that the
 * caller's transform places on the body.
 */
package dev.elnedor.journeyclient.layer

import dev.elnedor.journeyclient.cosmetic.Cosmetic
import dev.elnedor.journeyclient.cosmetic.part.BedrockModelPart
import dev.elnedor.journeyclient.cosmetic.part.ItemModelPart
import dev.elnedor.journeyclient.cosmetic.physics.CosmeticPhysics
import dev.elnedor.journeyclient.utils.render
import net.minecraft.class_1657
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_630

fun renderCosmeticParts(
    cosmetic: Cosmetic, entity: class_1657, isAlex: Boolean, attachTo: class_630,
    poseStack: class_4587, buffer: class_4597, packedLight: Int, partialTick: Float, ageInTicks: Float,
    arm: Boolean = false, transform: (class_4587) -> Unit
) {
    val parts = cosmetic.parts.filter { it.playerModelType.matches(isAlex) }
    // Nothing matches this model type, so neither the physics step nor the pose stack is touched.
    if (parts.isEmpty()) return

    // Bedrock parts with physics are drawn by the simulation; the ones it couldn't draw
    // are collected here and rendered normally below.
    val fallback = parts.mapNotNullTo(mutableListOf()) {
        it.takeIf { it is BedrockModelPart && it.physics != null }
            ?.takeIf { _ -> !CosmeticPhysics.render(entity, it as BedrockModelPart, attachTo, poseStack, buffer, packedLight, partialTick) }
    }

    poseStack.method_22903()
    transform(poseStack)
    parts.filter { it !is BedrockModelPart || it.physics == null || fallback.contains(it) }.forEach {
        when (it) {
            is ItemModelPart -> it.render(entity, poseStack, buffer, packedLight, arm)
            is BedrockModelPart -> it.render(entity, poseStack, buffer, packedLight, partialTick, ageInTicks)
        }
    }
    // Pops the push made above so the caller's transform does not leak into later layers.
    poseStack.method_22909()
}
