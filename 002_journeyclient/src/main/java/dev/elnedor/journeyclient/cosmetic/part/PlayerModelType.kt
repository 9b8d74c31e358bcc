package dev.elnedor.journeyclient.cosmetic.part

enum class PlayerModelType {
    BOTH,    // Applies to both Steve and Alex
    STEVE,   // Only applies to Steve model (wide arms)
    ALEX;    // Only applies to Alex model (slim arms)

    /**
     * Checks if this part should apply for a specific player model
     * @param isAlex true if player is using Alex model, false for Steve
     * @return true if this part should be applied
     */
    fun matches(isAlex: Boolean): Boolean = when (this) {
        // BOTH matches either flag value. STEVE and ALEX each match exactly one value of isAlex.
        BOTH -> true
        STEVE -> !isAlex
        ALEX -> isAlex
    }
}
