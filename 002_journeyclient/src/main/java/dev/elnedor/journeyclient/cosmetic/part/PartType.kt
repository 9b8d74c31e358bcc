/*
 * Names the kinds of cosmetic part and sends reading each kind to that part class's own reader.
 */
package dev.elnedor.journeyclient.cosmetic.part

import net.minecraft.class_2540

enum class PartType {
    ITEM_MODEL, CLOAK_TEXTURE, BEDROCK_MODEL;

    fun read(buffer: class_2540, playerModelType: PlayerModelType): ModelPart? = when (this) {
        ITEM_MODEL -> ItemModelPart.read(buffer, playerModelType)
        CLOAK_TEXTURE -> CloakTexturePart.read(buffer, playerModelType)
        BEDROCK_MODEL -> BedrockModelPart.read(buffer, playerModelType)
    }
}
