/*
 * Sets up the Halloween environment in order: color grade, sky, particle registration and the
 * ambience hook, which then runs at the end of every client tick.
 */
package dev.elnedor.journeyclient.feature.halloween

import dev.elnedor.journeyclient.feature.halloween.ambient.HalloweenAmbience
import dev.elnedor.journeyclient.feature.halloween.particle.HalloweenParticles
import dev.elnedor.journeyclient.feature.halloween.render.HalloweenColorGrade
import dev.elnedor.journeyclient.feature.halloween.render.HalloweenSky

/** Journey's Halloween environment: sky, color grade, particles, and soundscape. */
object HalloweenFeature {

    fun initialize() {
        HalloweenColorGrade.initialize()
        HalloweenSky.initialize()
        HalloweenParticles.register()
        HalloweenAmbience.register()
    }
}
