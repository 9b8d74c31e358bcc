/*
 * Draws item-based and Bedrock-based cosmetic parts, caching per-part data in weak maps keyed by
 * the part object, so an entry is dropped once the part is no longer strongly referenced. Item
 * parts reuse one built ItemStack. Bedrock parts keep one animation state, which is refreshed with
 * the entity's age and partial tick before each draw.
 */
package dev.elnedor.journeyclient.feature.cosmetics.render

import com.mojang.blaze3d.vertex.PoseStack
import dev.elnedor.journeyclient.feature.cosmetics.bedrock.BedrockCosmeticState
import dev.elnedor.journeyclient.feature.cosmetics.bedrock.BedrockRenderer
import dev.elnedor.journeyclient.feature.cosmetics.model.part.BedrockModelPart
import dev.elnedor.journeyclient.feature.cosmetics.model.part.ItemModelPart
import java.util.WeakHashMap
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.item.ItemStackRenderState
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.item.ItemDisplayContext
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomModelData

/**
 * Created on first access, so every entity rendering this part shares one animation state.
 */
val BedrockModelPart.animationState: BedrockCosmeticState
    get() = animationStates.getOrPut(this) { BedrockCosmeticState() }

/**
 * Built once per part from the registry item, with customModelData as the only entry of the first
 * CUSTOM_MODEL_DATA list.
 */
private fun ItemModelPart.getItemStack(): ItemStack = itemStacks.getOrPut(this) {
    ItemStack(BuiltInRegistries.ITEM.getValue(item)).also {
        it.set(DataComponents.CUSTOM_MODEL_DATA, CustomModelData(listOf(customModelData.toFloat()), listOf(), listOf(), listOf()))
    }
}

private val animationStates = WeakHashMap<BedrockModelPart, BedrockCosmeticState>()
private val itemStacks = WeakHashMap<ItemModelPart, ItemStack>()

fun ItemModelPart.render(entity: LivingEntity, poseStack: PoseStack, collector: SubmitNodeCollector, light: Int, arm: Boolean = false) {
    val itemRenderState = ItemStackRenderState()
    // The render state is resolved anew on every call; arm picks the left-hand third-person
    // transform instead of the head one.
    Minecraft.getInstance().itemModelResolver.updateForLiving(itemRenderState, getItemStack(), if (arm) ItemDisplayContext.THIRD_PERSON_LEFT_HAND else ItemDisplayContext.HEAD, entity)
    itemRenderState.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, 0)
}

fun BedrockModelPart.render(entity: LivingEntity, poseStack: PoseStack, collector: SubmitNodeCollector, light: Int, partialTick: Float = 0f, ageInTicks: Float = 0f) {
    poseStack.pushPose()
    // Scaling inside push and pop keeps the part's scale from reaching later submissions.
    poseStack.scale(scale, scale, scale)
    animationState.updateAge(entity.tickCount)
    animationState.updatePartialTicks(partialTick)
    BedrockRenderer.render(model, texture, poseStack, collector, light, entity, animationState, animation, ageInTicks, emissive, translucent)
    poseStack.popPose()
}
