/*
 * Holds the whole cosmetic catalog keyed by id; update replaces it entirely and clears the icon
 * cache, and get looks up one id.
 */
package dev.elnedor.journeyclient.feature.cosmetics.state

import dev.elnedor.journeyclient.feature.cosmetics.model.Cosmetic
import dev.elnedor.journeyclient.feature.cosmetics.render.icon.CosmeticIcons

/**
 * Global registry of available cosmetic definitions.
 * This is the catalog of all cosmetics that exist.
 */
object CosmeticRegistry {
    private val cosmetics = mutableMapOf<String, Cosmetic>()

    fun update(cosmetics: List<Cosmetic>) {
        this.cosmetics.clear()
        // If two entries share an id, the later one in the list wins.
        cosmetics.forEach { this.cosmetics[it.id] = it }
        CosmeticIcons.invalidate()
    }

    operator fun get(id: String): Cosmetic? {
        return cosmetics[id]
    }
}
