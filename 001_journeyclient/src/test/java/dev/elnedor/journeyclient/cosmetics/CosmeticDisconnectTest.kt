/*
 * Equips the tail backpack, renders one frame so the tail physics has a wearer, then disconnects
 * and checks that the physics holds no simulation any more. The simulations sit in a private field
 * named sims, so the test reads its size by reflection before and after the disconnect.
 */
package dev.elnedor.journeyclient.cosmetics

import dev.elnedor.journeyclient.InGame
import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.equip
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.frame
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.sendManifest
import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType.BACKPACK
import dev.elnedor.journeyclient.feature.cosmetics.physics.CosmeticPhysics
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

/** Leaving the world drops every tail sim (this ends the shared world, so it has its own class). */
@ExtendWith(InGame::class)
class CosmeticDisconnectTest {
    @Test
    fun disconnectClearsTailSims() {
        // The catalog must come first, or jctest:tail would resolve to nothing and no tail would
        // exist.
        sendManifest()
        equip(BACKPACK to "jctest:tail")
        // The rendered frame is what gives the physics a tail to simulate, so the map is checked
        // only after it.
        frame()
        val sims = CosmeticPhysics::class.java.getDeclaredField("sims").apply { isAccessible = true }
        // One wearer with one tail gives exactly one entry.
        assertEquals(1, (sims.get(CosmeticPhysics) as Map<*, *>).size)
        World.minecraft.disconnect()
        // After the disconnect the same map must be empty; the shared world is gone from here on.
        assertEquals(0, (sims.get(CosmeticPhysics) as Map<*, *>).size)
    }
}
