/*
 * Holds the current cosmetics by id; update replaces the whole set and clears the icon cache so
 * that icons are rebuilt.
 */
package dev.elnedor.journeyclient.cosmetic

/**
 * Cosmetics keyed by id.
 */
object CosmeticRegistry {
    private val cosmetics = mutableMapOf<String, Cosmetic>()

    fun update(cosmetics: List<Cosmetic>) {
        this.cosmetics.clear()
        for (cosmetic in cosmetics) {
            // If two cosmetics share an id, the later one wins.
            this.cosmetics[cosmetic.id] = cosmetic
        }
        CosmeticIcons.invalidate()
    }

    /** Null if no cosmetic has that id. */
    fun get(id: String): Cosmetic? = this.cosmetics[id]
}
