package dev.elnedor.journeyclient.feature.cosmetics.model

/**
 * The location of the model on the player that this cosmetic is attached to
 */
enum class CosmeticType {
    HEAD,
    CLOAK,
    BACKPACK,
    ARM
}
