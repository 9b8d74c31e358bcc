/*
 * Covers what held items do to a hung canvas: glow ink and ink sacs, honeycomb wax, shears that
 * split it into one-block pieces, and slime balls that glue canvases through
 * ServerboundJoinCanvases requests. It also covers the permission checks from Flan claims and
 * spawn protection. Each test builds the wall and hangs and paints canvases with the Canvases
 * helpers. It then checks the server entities, their client copies, the last action-bar key, and
 * item counts or damage to see what each action used up.
 */
package dev.elnedor.journeyclient.painting

import dev.elnedor.journeyclient.feature.painting.PaintingContent

import dev.elnedor.journeyclient.InGame
import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.painting.Canvases.clientCopy
import dev.elnedor.journeyclient.painting.Canvases.hang
import dev.elnedor.journeyclient.painting.Canvases.lastOverlay
import dev.elnedor.journeyclient.painting.Canvases.paint
import dev.elnedor.journeyclient.painting.Canvases.player
import dev.elnedor.journeyclient.painting.Canvases.use
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasHistory
import dev.elnedor.journeyclient.feature.painting.network.ClientboundGlueSelection
import dev.elnedor.journeyclient.feature.painting.network.ServerboundJoinCanvases
import io.github.flemmli97.flan.api.ClaimHandler
import java.util.UUID
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.core.BlockPos
import net.minecraft.resources.Identifier
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

/** Wax and ink, split, glue (server), permissions. */
@ExtendWith(InGame::class)
class CanvasToolsTest {
    @Test
    fun waxInkAndSplit() {
        Canvases.wall()
        val canvas = hang(-3, 64).also { paint(it) }
        val glowInk = ItemStack(Items.GLOW_INK_SAC, 2)
        // The first glow ink sac takes effect and uses one sac. The second finds the canvas
        // already glowing and uses nothing, leaving a count of 1.
        use(canvas, glowInk)
        use(canvas, glowInk) // already glowing: nothing used
        assertEquals(listOf(true, 1), listOf(clientCopy(canvas)!!.glowInk, glowInk.count))
        assertTrue(Canvases.level.playedSounds().any { it.sound == SoundEvents.GLOW_INK_SAC_USE })
        use(canvas, ItemStack(Items.INK_SAC))
        assertFalse(clientCopy(canvas)!!.glowInk)
        use(canvas, ItemStack(Items.HONEYCOMB))
        assertEquals("journeyclient.painting.waxed", lastOverlay())
        assertTrue(clientCopy(canvas)!!.waxed)
        // Waxed is locked.
        use(canvas, glowInk)
        assertEquals("journeyclient.painting.locked.waxed", lastOverlay())
        assertEquals(1, glowInk.count)
        // A single history entry records both GLOW and WAXED.
        assertTrue(canvas.history.entries.single().let { it.did(CanvasHistory.Action.GLOW) && it.did(CanvasHistory.Action.WAXED) })

        // Shears: a 2x2 canvas falls into four painted 1x1 pieces; a 1x1 one cannot be split.
        val big = hang(2, 65, ItemStack(PaintingContent.CANVAS).apply {
            set(PaintingContent.CANVAS_ART, CanvasArt(2, 2))
        }).also { paint(it) }
        val shears = ItemStack(Items.SHEARS)
        // Splitting succeeds, removes the 2×2 canvas and costs the shears 1 point of damage.
        assertEquals(InteractionResult.SUCCESS, use(big, shears))
        assertEquals("journeyclient.painting.split.done", lastOverlay())
        // Removing the first canvas from the live list leaves only the pieces.
        val pieces = Canvases.canvases() - canvas
        assertEquals(4, pieces.size)
        assertTrue(big.isRemoved && shears.damageValue == 1)
        // paint gave every block's top-left pixel the same color, so each piece's (0, 0) matches
        // big's (0, 0). Each piece is one block wide and holds a single SPLIT entry.
        assertTrue(pieces.all { it.widthBlocks == 1 && it.pixels[0, 0] == big.pixels[0, 0] && it.history.entries.single().did(CanvasHistory.Action.SPLIT) })
        // All four client copies have a nonzero corner pixel, so the pieces reach the client with
        // their pixels.
        assertEquals(4, pieces.mapNotNull { clientCopy(it) }.count { it.pixels[0, 0] != 0 })
        use(pieces[0], shears)
        assertEquals("journeyclient.painting.split.single", lastOverlay())
    }

    @Test
    fun glueSweepAndToggle() {
        Canvases.wall()
        val slime = ItemStack(Items.SLIME_BALL, 4)
        // Each call puts the slime stack back in the main hand, sends the join request with two
        // entity ids, and ticks once.
        fun send(anchor: Int, end: Int, join: Boolean) {
            player.setItemInHand(InteractionHand.MAIN_HAND, slime)
            ClientPlayNetworking.send(ServerboundJoinCanvases(anchor, end, join))
            World.tick()
        }
        // Four 1x1 canvases in a square, swept corner to corner with join: one 2x2 canvas.
        val square = listOf(1 to 64, 2 to 64, 1 to 65, 2 to 65).map { (x, y) -> hang(x, y).also { paint(it, 0xFF000000.toInt() or (x * 16 + y)) } }
        // The sweep runs from the canvas at (1, 64) to the one at (2, 65), the opposite corners of
        // the square.
        send(square[0].id, square[3].id, true)
        assertEquals("journeyclient.painting.glue.combined", lastOverlay())
        val glued = Canvases.canvases().single()
        // The result is one 2×2 canvas, and one slime ball is used (4 to 3).
        assertEquals(listOf(2, 2, 3), listOf(glued.widthBlocks, glued.heightBlocks, slime.count))
        // Only the set of the four block-corner colors is compared, so the check proves each color
        // survived but not where it landed.
        assertEquals(square.map { it.pixels[0, 0] }.toSet(), (0..1).flatMap { bx -> (0..1).map { by -> glued.pixels[bx * 16, by * 16] } }.toSet())
        assertTrue(glued.history.entries.single().did(CanvasHistory.Action.GLUED))
        // After gluing, the selection sent back to the client is empty.
        assertArrayEquals(IntArray(0), (ServerPlayNetworking.sentTo(player).last() as ClientboundGlueSelection).entityIds)

        // Three toggled into an L: not a rectangle, nothing glued, the selection stays.
        val ell = listOf(-3 to 64, -2 to 64, -2 to 65).map { (x, y) -> hang(x, y) }
        // With join false, each request toggles one canvas into the selection, and the returned
        // ClientboundGlueSelection lists all three.
        ell.forEach { send(it.id, it.id, false) }
        assertEquals(ell.map { it.id }.toSet(), (ServerPlayNetworking.sentTo(player).last() as ClientboundGlueSelection).entityIds.toSet())
        // Ids −1 with join true glue the selection built above, as the not_rectangle result shows.
        send(-1, -1, true)
        assertEquals("journeyclient.painting.glue.not_rectangle", lastOverlay())
        // The L is left as it was, and no slime is used.
        assertTrue(ell.all { it.isAlive })
        assertEquals(3, slime.count)
    }

    @Test
    fun permissionsFromSpawnProtectionAndFlanClaims() {
        Canvases.wall()
        val canvas = hang(3, 64).also { paint(it) }
        // The claims belong to a random owner, not to the player.
        val stranger = UUID.randomUUID()
        // A claim allowing others only to break: no wax, no hanging, but taking down works.
        val claim = ClaimHandler.addClaim(BlockPos(2, 60, 0), BlockPos(4, 70, 6), stranger, setOf(Identifier.parse("flan:break")))
        val honeycomb = ItemStack(Items.HONEYCOMB)
        use(canvas, honeycomb)
        // Waxing is refused with no_edit_permission; the canvas stays unwaxed and the honeycomb is
        // kept.
        assertEquals(listOf("journeyclient.painting.no_edit_permission", false, 1), listOf(lastOverlay(), canvas.waxed, honeycomb.count))
        // Hanging a new canvas inside the claim fails.
        assertEquals(InteractionResult.FAIL, Canvases.useOn(4, 65, ItemStack(PaintingContent.CANVAS)))
        ClaimHandler.removeClaim(claim)
        // With a claim that grants nothing, taking the canvas down is refused with
        // no_break_permission.
        ClaimHandler.addClaim(BlockPos(2, 60, 0), BlockPos(4, 70, 6), stranger, setOf())
        assertFalse(player.attack(canvas))
        assertEquals("journeyclient.painting.no_break_permission", lastOverlay())
        ClaimHandler.clearClaims()
        // Spawn protection for a non-operator.
        World.server.setOperator(player.scoreboardName, 0)
        World.server.setSpawnProtectionRadius(8)
        assertFalse(player.attack(canvas))
        assertTrue(canvas.isAlive)
        World.server.setSpawnProtectionRadius(0)
        assertTrue(player.attack(canvas))
        assertTrue(canvas.isRemoved)
    }
}
