/*
 * Sets up all Halloween presentation: the colour grade's shader and cleanup hooks, then
 * registration of particles and ambience.
 */
package dev.elnedor.journeyclient.environment

import dev.elnedor.journeyclient.environment.particle.HalloweenParticles

/**
 * Client-side presentation effects for the `journey:halloween` dimension.
 */
object HalloweenEnvironment {
    fun initialize() {
        HalloweenColorGrade.initialize()
        HalloweenParticles.register()
        HalloweenAmbience.register()
    }
}
