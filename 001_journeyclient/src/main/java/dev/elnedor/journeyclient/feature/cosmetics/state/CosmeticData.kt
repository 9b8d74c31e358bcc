package dev.elnedor.journeyclient.feature.cosmetics.state

import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType

/**
 * Cosmetic data for an entity.
 */
class CosmeticData(
    val equipped: MutableMap<CosmeticType, String> // type -> cosmetic id
)
