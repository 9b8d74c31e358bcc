/*
 * A named cosmetic of one type, built from a list of model parts.
 */
package dev.elnedor.journeyclient.cosmetic

import dev.elnedor.journeyclient.cosmetic.part.ModelPart
import dev.elnedor.journeyclient.cosmetic.part.PartType

class Cosmetic(val id: String, val displayName: String, val description: String, val type: CosmeticType, val parts: List<ModelPart>) {
    fun getFirstPartOfType(partType: PartType): ModelPart? {
        // Returns the first part of that type in list order, or null when none match.
        return parts.firstOrNull { it.type == partType }
    }
}
