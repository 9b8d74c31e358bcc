/*
 * Keeps equipped cosmetic data per entity UUID and resolves equipped ids to cosmetics through
 * CosmeticRegistry.
 */
package dev.elnedor.journeyclient.cosmetic

import java.util.UUID

import kotlin.jvm.JvmStatic

object CosmeticEntities {
    private val entities = mutableMapOf<UUID, CosmeticData>()

    fun update(uuid: UUID, data: (CosmeticData) -> Unit) {
        // The first update for a UUID creates an empty entry before the callback edits it.
        val cosmeticData = entities.getOrPut(uuid) {CosmeticData(mutableMapOf())}

        data(cosmeticData)
    }

    fun remove(uuid: UUID) {
        entities.remove(uuid)
    }

    @JvmStatic
    fun getEquippedCosmetic(uuid: UUID, type: CosmeticType): Cosmetic? {
        // Returns null when the entity has no data or nothing of that type is equipped.
        val data = entities[uuid] ?: return null
        val id = data.equipped[type] ?: return null
        return CosmeticRegistry.get(id)
    }
}
