/*
 * Draws the two kinds of cosmetic model part for a living entity. Item parts go through the
 * client's item renderer, and Bedrock model parts go through BedrockRenderer with their scale,
 * animation state, emissive and translucent settings.
 */
package dev.elnedor.journeyclient.utils

import dev.elnedor.journeyclient.bedrock.BedrockRenderer
import dev.elnedor.journeyclient.cosmetic.part.BedrockModelPart
import dev.elnedor.journeyclient.cosmetic.part.ItemModelPart
import net.minecraft.class_1309
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_811

/**
 * arm picks one display context over the other, and the same choice is added to
 * entity.method_5628() to form the last argument, so each context gets its own value per entity.
 */
fun ItemModelPart.render(entity: class_1309, poseStack: class_4587, buffer: class_4597, packedLight: Int, arm: Boolean = false) {
    class_310.method_1551().method_1480().method_23177(
        entity,
        this.itemStack,
        if (arm) class_811.field_4323 else class_811.field_4316,
        false,
        poseStack,
        buffer,
        entity.method_37908(),
        packedLight,
        class_4608.field_21444,
        entity.method_5628() + (if (arm) class_811.field_4323 else class_811.field_4316).ordinal
    )
}

fun BedrockModelPart.render(
    entity: class_1309,
    poseStack: class_4587,
    buffer: class_4597,
    packedLight: Int,
    partialTick: Float = 0f,
    ageInTicks: Float = 0f
) {
    // This call and the one after rendering form a pair around the scale, so the scaling applies
    // only to this part. Removing either one leaves the stack unbalanced.
    poseStack.method_22903()
    poseStack.method_22905(this.scale, this.scale, this.scale)
    this.animationState.updateAge(entity.field_6012)
    this.animationState.updatePartialTicks(partialTick)
    BedrockRenderer.render(
        this.model,
        this.texture,
        poseStack,
        buffer,
        packedLight,
        entity,
        this.animationState,
        this.animation,
        ageInTicks,
        this.emissive,
        this.translucent
    )
    poseStack.method_22909()
}
