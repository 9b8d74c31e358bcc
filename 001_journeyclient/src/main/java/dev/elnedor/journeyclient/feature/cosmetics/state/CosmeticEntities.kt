/*
 * Keeps per-entity cosmetic state keyed by UUID and resolves it against the cosmetic catalog.
 * update creates an empty entry on first use and then runs the caller's block on it.
 * getEquippedCosmetic looks the stored id up in CosmeticRegistry, so an unknown entity, an empty
 * slot, or an id missing from the catalog all give null.
 */
package dev.elnedor.journeyclient.feature.cosmetics.state

import dev.elnedor.journeyclient.feature.cosmetics.model.Cosmetic
import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType

import java.util.UUID

import kotlin.jvm.JvmStatic

/**
 * Manager for entity cosmetic data.
 */
object CosmeticEntities {
    private val entities = mutableMapOf<UUID, CosmeticData>()

    /**
     * Update cosmetic data for an entity, creating it if needed.
     */
    fun update(uuid: UUID, block: CosmeticData.() -> Unit) {
        val cosmeticData = entities.getOrPut(uuid) { CosmeticData(mutableMapOf()) }
        cosmeticData.block()
    }

    /**
     * Remove an entity's cosmetic data.
     */
    fun remove(uuid: UUID) {
        entities.remove(uuid)
    }

    /**
     * Get the equipped cosmetic for an entity by type.
     */
    @JvmStatic
    fun getEquippedCosmetic(uuid: UUID, type: CosmeticType): Cosmetic? {
        val data = entities[uuid] ?: return null
        val cosmeticId = data.equipped[type] ?: return null
        // The id is resolved on every lookup, so a replaced catalog takes effect without touching
        // entity data.
        return CosmeticRegistry.get(cosmeticId)
    }
}
