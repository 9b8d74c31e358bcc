/*
 * Checks that leaving the world releases a canvas's dynamic texture and clears its glue highlight.
 * The test hangs and paints a canvas and has the server send a glue selection naming it. It then
 * ticks and renders until the texture is registered and the highlight is marked. Finally it
 * disconnects and drains the client's queued tasks before asserting that both are gone.
 */
package dev.elnedor.journeyclient.painting

import dev.elnedor.journeyclient.InGame
import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.network.ClientboundGlueSelection
import dev.elnedor.journeyclient.feature.painting.render.GlueHighlights
import dev.elnedor.journeyclient.painting.Canvases.clientCopy
import dev.elnedor.journeyclient.painting.Canvases.hang
import dev.elnedor.journeyclient.painting.Canvases.paint
import dev.elnedor.journeyclient.painting.Canvases.wall
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

/** Leaving the world drops the canvas textures and glue highlights (this ends the shared world, so it has its own class). */
@ExtendWith(InGame::class)
class PaintingDisconnectTest {
    @Test
    fun disconnectDropsCanvasTexturesAndHighlights() {
        wall()
        val canvas = hang(0, 65)
        paint(clientCopy(canvas)!!)
        ServerPlayNetworking.send(Canvases.player, ClientboundGlueSelection(intArrayOf(canvas.id)))
        // Ticks after the send so that the selection packet can be handled before the highlight is
        // checked.
        World.tick(2)
        repeat(2) { World.minecraft.renderFrame(0f) } // the first frame makes the world submitter
        // The texture id is built from the canvas entity id, so an entity with id 7 maps to
        // dynamic/canvas/7 under the painting namespace.
        val texture = PaintingContent.id("dynamic/canvas/${canvas.id}")
        assertNotNull(World.minecraft.textureManager.getRegistered(texture))
        assertTrue(GlueHighlights.isMarked(canvas.id))

        World.minecraft.disconnect()
        // Drains pending client tasks so that any work the disconnect queued has run before the
        // absence checks.
        World.minecraft.runAllTasks()
        assertNull(World.minecraft.textureManager.getRegistered(texture))
        assertFalse(GlueHighlights.isMarked(canvas.id))
    }
}
