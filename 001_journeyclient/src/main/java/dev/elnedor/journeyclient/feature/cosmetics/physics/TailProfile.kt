/*
 * Names the three physics profiles for attached parts, and reports every profile except TAILS as
 * head-mounted.
 */
package dev.elnedor.journeyclient.feature.cosmetics.physics

/**
 * Selects the physics profile a set of attached parts uses.
 */
enum class TailProfile {
    TAILS,
    EARS,
    HAT_EARS;

    /** Whether parts using this profile attach to the head. */
    val onHead: Boolean
        get() = this != TAILS
}
