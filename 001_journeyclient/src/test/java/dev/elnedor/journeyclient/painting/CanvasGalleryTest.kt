/*
 * Exercises the server-side picture gallery in a running world: the copy recipe for signed
 * canvases, the files pictures are stored in, the request that fetches pictures, and the canvas
 * history command. Each test stores its pictures through the private picture helper, which writes
 * via CanvasGallery.current, so it relies on the InGame extension having a server world open.
 * Results are read back from recipe output, from the gallery's files under the world's data
 * folder, from payloads recorded by ServerPlayNetworking.sentTo, and from the player's system
 * messages.
 */
package dev.elnedor.journeyclient.painting

import dev.elnedor.journeyclient.feature.painting.PaintingContent

import dev.elnedor.journeyclient.InGame
import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.painting.Canvases.hang
import dev.elnedor.journeyclient.painting.Canvases.player
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import dev.elnedor.journeyclient.feature.painting.canvas.PictureId
import dev.elnedor.journeyclient.feature.painting.network.ClientboundPicture
import dev.elnedor.journeyclient.feature.painting.network.ServerboundRequestPictures
import dev.elnedor.journeyclient.feature.painting.server.CanvasGallery
import java.io.DataInputStream
import java.nio.file.Files
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.crafting.CraftingInput
import net.minecraft.world.level.storage.LevelResource
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

/** Copy recipe, gallery files and picture requests, history command. */
@ExtendWith(InGame::class)
class CanvasGalleryTest {
    /**
     * Stores a one-block picture and returns the gallery's Picture, whose id the tests put into
     * CanvasArt. CanvasPixels.ofBlocks(1, 1) gives a 16×16 grid, which is why the request test
     * expects width and height 16. The pixel at (1, 2) is set to color, and each caller passes its
     * own color, so the stored pictures differ.
     */
    private fun picture(color: Int): CanvasGallery.Picture {
        val pixels = CanvasPixels.ofBlocks(1, 1).apply { this[1, 2] = color }
        return CanvasGallery.current!!.keep(null, pixels, pixels.encode(), false)
    }

    /**
     * The gallery's file path for an id is the world's data folder, then journeyclient/paintings,
     * then a subfolder named by the id's first two characters, then the id with a .canvas
     * extension. For example, an id starting "ab" lands in paintings/ab/<id>.canvas.
     */
    private fun file(id: PictureId) = World.server.getWorldPath(LevelResource.DATA).resolve("journeyclient/paintings/${id.toString().take(2)}/$id.canvas")

    @Test
    fun copyRecipeCraftsSignedCopies() {
        val signed = ItemStack(PaintingContent.CANVAS).apply {
            set(PaintingContent.CANVAS_ART, CanvasArt(1, 1, picture(-1).id, signature = CanvasArt.Signature("Bay", "Ann", 0)))
        }
        val blank = ItemStack(PaintingContent.CANVAS)
        val recipes = World.server.recipeManager
        // The grid is 3 slots wide and 1 high: the signed canvas, then two blank stacks.
        // blank.copy() makes the third slot a separate stack rather than the same object twice.
        val grid = CraftingInput.of(3, 1, listOf(signed, blank, blank.copy()))
        val copies = recipes.craft(grid, Canvases.level)
        // Two blanks go in, so two copies come out: one per blank.
        assertEquals(2, copies.count)
        assertEquals(signed.get(PaintingContent.CANVAS_ART)!!.asCopy(), copies.get(PaintingContent.CANVAS_ART))
        // The copies carry asCopy() of the signed art, and the signature generation rises from 0
        // to 1.
        assertEquals(1, copies.get(PaintingContent.CANVAS_ART)!!.signature!!.generation)
        // Slot 0 of the remaining items still holds the signed art, so crafting leaves the
        // original in place.
        assertEquals(signed.get(PaintingContent.CANVAS_ART), recipes.getRemainingItemsFor(grid, Canvases.level)[0].get(PaintingContent.CANVAS_ART))
        // Unsigned art is not copied, nor anything besides canvases.
        val unsigned = ItemStack(PaintingContent.CANVAS).apply { set(PaintingContent.CANVAS_ART, CanvasArt(1, 1, picture(-2).id)) }
        // Unsigned art with a blank gives empty output, and so does a brush in place of a blank.
        assertTrue(recipes.craft(CraftingInput.of(2, 1, listOf(unsigned, blank)), Canvases.level).isEmpty)
        assertTrue(recipes.craft(CraftingInput.of(3, 1, listOf(signed, blank, ItemStack(Items.BRUSH))), Canvases.level).isEmpty)
    }

    @Test
    fun picturesAreFiledAndSentOnRequest() {
        val first = picture(0xFF112233.toInt())
        val second = picture(0xFF445566.toInt())
        // The file exists as soon as keep returns. Its first two ints are the fixed value checked
        // here, followed by 1.
        DataInputStream(Files.newInputStream(file(first.id))).use { assertEquals(listOf(0x4A435032, 1), listOf(it.readInt(), it.readInt())) }
        // A damaged file and an unknown id are both answered as missing.
        val damaged = PictureId.random()
        // No picture was ever stored under this random id, so its folder must be created before
        // the file can be written.
        Files.createDirectories(file(damaged).parent)
        // Three bytes is shorter than the two-int header read above, so this file cannot be
        // parsed.
        Files.write(file(damaged), byteArrayOf(1, 2, 3))
        val unknown = PictureId.random()

        // A single request asks for all four ids, and the server answers each id separately.
        ClientPlayNetworking.send(ServerboundRequestPictures(listOf(first.id, second.id, damaged, unknown)))
        // Ticks the world 20 times with 5 ms pauses before the recorded replies are read, rather
        // than expecting them after one tick.
        repeat(20) { World.tick(); Thread.sleep(5) }
        // Replies are keyed by picture id; if an id were answered twice, the later reply would
        // replace the earlier.
        val replies = ServerPlayNetworking.sentTo(player).filterIsInstance<ClientboundPicture>().associateBy { it.picture }
        // The stored encoded bytes come back unchanged. The second reply carries revision 1 and
        // the 16×16 size.
        assertArrayEquals(first.data, replies[first.id]!!.data)
        assertEquals(listOf(1, 16, 16), replies[second.id]!!.let { listOf(it.revision, it.width, it.height) })
        // The damaged file and the never-stored id both get a reply marked missing; neither is
        // left unanswered.
        assertTrue(replies[damaged]!!.isMissing && replies[unknown]!!.isMissing)
    }

    @Test
    fun historyCommandForLookedAtAndHeldCanvases() {
        Canvases.wall()
        // Standing at (0.5, 64, 0.5) with yaw 0, the player faces +z, toward the wall at z = 5.
        player.snapTo(0.5, 64.0, 0.5, 0f, 0f)
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY)
        // Nothing looked at or held.
        assertEquals(0, Canvases.command("canvas history"))
        assertTrue(player.systemMessages().last().string.contains("Look at a canvas"))
        val art = CanvasArt(1, 1, picture(-3).id, signature = CanvasArt.Signature("Bay", "Ann", 1))
        // The canvas hangs at (0, 65, 4), in front of the wall and in the player's line of sight.
        val canvas = hang(0, 65, ItemStack(PaintingContent.CANVAS).apply { set(PaintingContent.CANVAS_ART, art) })
        // Messages are counted before the command so that only its new lines are read.
        val seen = player.systemMessages().size
        assertEquals(1, Canvases.command("canvas history"))
        val lines = player.systemMessages().drop(seen).map { it.string }
        // The reported position is the wall block's x and y with z = WALL_Z − 1 = 4.
        assertTrue(lines[0].startsWith("Canvas 1×1 at 0, 65, 4"), lines[0])
        // A generation 1 signature is shown as a copy of the original. The next line is the HUNG
        // entry that hang recorded.
        assertEquals("\"Bay\" by Ann (copy of original)", lines[1])
        assertTrue(lines[2].startsWith("Player: hung ("), lines[2])
        // Gamemasters only.
        val count = player.systemMessages().size
        // At operator level 0 the command returns 0 and prints no canvas lines, and the canvas is
        // left alive.
        assertEquals(0, Canvases.command("canvas history", permission = 0))
        assertTrue(player.systemMessages().drop(count).none { it.string.startsWith("Canvas") })
        assertTrue(canvas.isAlive)
        // Turned away, holding a painted canvas without history.
        player.snapTo(0.5, 64.0, 0.5, 180f, 0f)
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack(PaintingContent.CANVAS).apply { set(PaintingContent.CANVAS_ART, art.copy(glow = true)) })
        val held = player.systemMessages().size
        // For a held canvas the command returns 0 even though it prints a report: size and glow,
        // the signature, and "No history recorded", because the stack has no CANVAS_HISTORY.
        assertEquals(0, Canvases.command("canvas history"))
        assertEquals(listOf("Held canvas 1×1, glowing", "\"Bay\" by Ann (copy of original)", "No history recorded"),
            player.systemMessages().drop(held).map { it.string })
    }
}
