package dev.elnedor.journeyclient.feature.cosmetics.model

import dev.elnedor.journeyclient.feature.cosmetics.model.part.ModelPart
import dev.elnedor.journeyclient.feature.cosmetics.model.part.PartType

open class Cosmetic(
    val id: String,
    val displayName: String,
    val description: String,
    val type: CosmeticType,
    /**
     * A collection of all model parts that make up this cosmetic.
     */
    val parts: List<ModelPart>
) {
    fun getFirstPartOfType(partType: PartType): ModelPart? {
        return parts.firstOrNull { it.type == partType }
    }
}
