package dev.elnedor.journeyclient.feature.cosmetics.model.part

/**
 * Represents which player model(s) this part supports.
 * BOTH means this part supports both player models.
 * STEVE and ALEX means this part explicitly supports one of the model types,
 * and will only be allowed when the player is using the respective model.
 */
enum class PlayerModelType {
    BOTH,
    STEVE,
    ALEX;

    fun matches(isAlex: Boolean): Boolean = when (this) {
        BOTH -> true
        STEVE -> !isAlex
        ALEX -> isAlex
    }
}
