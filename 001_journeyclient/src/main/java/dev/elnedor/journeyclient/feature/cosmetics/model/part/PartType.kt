package dev.elnedor.journeyclient.feature.cosmetics.model.part

import net.minecraft.network.FriendlyByteBuf

/**
 * Represents different types of model parts that can be part of a cosmetic.
 */
enum class PartType {
    /**
     * A part made of an item and its custom model data.
     */
    ITEM_MODEL,

    /**
     * A part made of a list of cloak textures, optionally animated and with emissive textures.
     */
    CLOAK_TEXTURE,

    /**
     * A part that uses a bedrock model and texture.
     * It can optionally provide an animation and a physics profile (e.g. tail).
     */
    BEDROCK_MODEL;

    fun read(buffer: FriendlyByteBuf, playerModelType: PlayerModelType): ModelPart? = when (this) {
        ITEM_MODEL -> ItemModelPart.read(buffer, playerModelType)
        CLOAK_TEXTURE -> CloakTexturePart.read(buffer, playerModelType)
        BEDROCK_MODEL -> BedrockModelPart.read(buffer, playerModelType)
    }
}
