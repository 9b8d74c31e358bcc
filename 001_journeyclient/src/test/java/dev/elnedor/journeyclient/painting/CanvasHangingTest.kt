/*
 * Takes a canvas entity through its life in a running world: hanging it from an item, showing it
 * and its later changes to the client, accepting or refusing another player's edits, saving and
 * loading, picking, and taking it down. paintedItem stores each picture in the gallery before it
 * is hung, because hanging art whose picture the gallery lacks is refused. Client state is checked
 * through Canvases.clientCopy, the client entity with the same id, and sent payloads through
 * ServerPlayNetworking.sentTo. Each test starts from Canvases.wall, which clears canvases and item
 * drops left by earlier tests.
 */
package dev.elnedor.journeyclient.painting

import dev.elnedor.journeyclient.feature.painting.PaintingContent

import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.InGame
import dev.elnedor.journeyclient.painting.Canvases.clientCopy
import dev.elnedor.journeyclient.painting.Canvases.hang
import dev.elnedor.journeyclient.painting.Canvases.lastOverlay
import dev.elnedor.journeyclient.painting.Canvases.player
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasHistory
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPatch
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import dev.elnedor.journeyclient.feature.painting.canvas.PictureId
import dev.elnedor.journeyclient.feature.painting.network.ClientboundCanvasData
import dev.elnedor.journeyclient.feature.painting.network.ServerboundCanvasEdit
import dev.elnedor.journeyclient.feature.painting.server.CanvasGallery
import java.nio.file.Files
import java.util.BitSet
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.core.Direction
import net.minecraft.network.chat.TranslatableContents
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.GameType
import net.minecraft.world.level.storage.LevelResource
import net.minecraft.world.level.storage.LevelStorage
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

/** Hang, viewers, take down (and save/load), pick. */
@ExtendWith(InGame::class)
class CanvasHangingTest {
    /**
     * Builds a painted item width × height blocks in size. Pixel (3, 5) is green and the top-right
     * pixel (width·16 − 1, 0) is red; for width 2 that is x = 31, so the last column is checked
     * too. Returns the item, whose art points at the stored picture and its revision, together
     * with the pixels to compare against.
     */
    private fun paintedItem(width: Int, height: Int): Pair<ItemStack, CanvasPixels> {
        val pixels = CanvasPixels.ofBlocks(width, height).apply { this[3, 5] = 0xFF00FF00.toInt(); this[width * 16 - 1, 0] = 0xFFFF0000.toInt() }
        val picture = CanvasGallery.current!!.keep(null, pixels, pixels.encode(), false)
        return ItemStack(PaintingContent.CANVAS).apply { set(PaintingContent.CANVAS_ART, CanvasArt(width, height, picture.id, revision = picture.revision)) } to pixels
    }

    @Test
    fun hangAndShowToViewers() {
        Canvases.wall()
        // Refused: a floor face, a picture the gallery does not hold, no room above the wall.
        val blanks = ItemStack(PaintingContent.CANVAS, 2)
        // Using canvases on the block's top face fails.
        assertEquals(InteractionResult.FAIL, Canvases.useOn(0, 64, blanks, Direction.UP))
        // This random id was never stored, so hanging is refused with picture_missing.
        val missing = ItemStack(PaintingContent.CANVAS).apply { set(PaintingContent.CANVAS_ART, CanvasArt(1, 1, PictureId.random())) }
        assertEquals(InteractionResult.FAIL, Canvases.useOn(0, 64, missing))
        assertEquals("journeyclient.painting.picture_missing", lastOverlay())
        // A 1×3 canvas aimed at y = 67, the wall's top row, finds no room. The result is CONSUME,
        // not FAIL; it shows no_room and leaves the count at 1.
        val (tall, _) = paintedItem(1, 3)
        assertEquals(InteractionResult.CONSUME, Canvases.useOn(0, 67, tall))
        assertEquals("journeyclient.painting.no_room", lastOverlay())
        assertEquals(1, tall.count)

        // A blank canvas and a painted 2x2 one.
        val blank = hang(-3, 64, blanks)
        // Hanging uses one of the two blank canvases.
        assertEquals(1, blanks.count)
        val (item, pixels) = paintedItem(2, 2)
        val painted = hang(2, 65, item)
        assertEquals(listOf(2, 2, Direction.NORTH), listOf(painted.widthBlocks, painted.heightBlocks, painted.direction))
        // A fresh canvas holds exactly one history entry, and that entry records HUNG.
        assertTrue(painted.history.entries.single().did(CanvasHistory.Action.HUNG))

        // The client has both, the painted one with its pixels from the snapshot payload.
        val copy = clientCopy(painted)!!
        assertEquals(listOf(2, 2, Direction.NORTH), listOf(copy.widthBlocks, copy.heightBlocks, copy.direction))
        // The client copy's pixels equal the painted ones.
        assertArrayEquals(pixels.argb, copy.pixels.argb)
        assertTrue(clientCopy(blank)!!.isBlank())
        // Exactly one ClientboundCanvasData for this entity went to the player: the snapshot sent
        // when it was hung.
        assertEquals(1, ServerPlayNetworking.sentTo(player).count { it is ClientboundCanvasData && it.entityId == painted.id })
        // Synched data follows changes.
        painted.glowInk = true
        World.tick()
        assertTrue(copy.glowInk)

        // Another player paints: the patch reaches this client; from too far away it is refused and resynced.
        val other = World.server.joinPlayer("Other")
        other.setItemInHand(InteractionHand.MAIN_HAND, ItemStack(Items.BRUSH))
        World.tick()
        // Edits a copy of the canvas pixels, setting (10, 10) to blue, so the server canvas
        // changes only if the edit is accepted.
        val edited = painted.pixels.copy().apply { this[10, 10] = 0xFF0000FF.toInt() }
        // On the 32-pixel-wide grid, bit 10 * 32 + 10 = 330 marks pixel (10, 10). The payload
        // passes through the serverbound registry's roundTrip and is then delivered as if sent by
        // the other player.
        fun edit() = ServerPlayNetworking.deliver(other, PayloadTypeRegistry.serverboundPlay().roundTrip(
            ServerboundCanvasEdit(painted.id, CanvasPatch.of(edited, BitSet().apply { set(10 * 32 + 10) })!!)))
        edit()
        World.tick()
        // The edit from the other player reaches this client's copy after a tick.
        assertEquals(0xFF0000FF.toInt(), copy.pixels[10, 10])
        // The pixel is reset to 0 on the server, so a wrongly accepted second edit would show.
        painted.pixels[10, 10] = 0
        painted.markPixelsChanged()
        // At z = −30.5, the other player stands 34.5 blocks from the canvas at z = 4.
        other.snapTo(0.5, 64.0, -30.5, 0f, 0f)
        edit()
        // The far edit is refused with too_far and the pixel stays 0. The server then sends canvas
        // data to the other player, replacing that player's view.
        assertEquals("journeyclient.painting.too_far", (other.lastOverlayMessage()!!.contents as TranslatableContents).key)
        assertEquals(0, painted.pixels[10, 10])
        assertTrue(ServerPlayNetworking.sentTo(other).any { it is ClientboundCanvasData && it.entityId == painted.id })
    }

    @Test
    fun saveLoadTakeDownAndPick() {
        Canvases.wall()
        val (item, pixels) = paintedItem(2, 1)
        // A painted 2×1 canvas at x = −1 and a blank one at x = 3 are hung, so the loaded canvases
        // can be told apart with isBlank.
        val canvas = hang(-1, 64, item)
        hang(3, 64)
        // Saved and loaded back.
        val root = World.server.getWorldPath(LevelResource.ROOT)
        // Entities are saved to the world root, all canvases are discarded, and the saved entities
        // are loaded back in.
        LevelStorage.saveEntities(Canvases.level, root)
        Canvases.canvases().forEach { it.discard() }
        LevelStorage.loadEntities(Canvases.level, root)
        World.tick()
        val loaded = Canvases.canvases().single { !it.isBlank() }
        assertEquals(listOf(2, 1, Direction.NORTH), listOf(loaded.widthBlocks, loaded.heightBlocks, loaded.direction))
        assertArrayEquals(pixels.argb, loaded.pixels.argb)
        // Size, facing, pixels and history all survive the round trip, and the client receives the
        // loaded pixels.
        assertEquals(canvas.history.entries, loaded.history.entries)
        assertArrayEquals(pixels.argb, clientCopy(loaded)!!.pixels.argb)

        // Picked: blank for a survival player; in creative the picture is kept, the same while unchanged.
        assertNull(player.pickItemFromEntity(loaded).get(PaintingContent.CANVAS_ART)!!.picture)
        player.setGameMode(GameType.CREATIVE)
        val picked = player.pickItemFromEntity(loaded).get(PaintingContent.CANVAS_ART)!!
        // In creative, picking twice returns equal art, so an unchanged canvas yields the same
        // picture id each time.
        assertEquals(picked, player.pickItemFromEntity(loaded).get(PaintingContent.CANVAS_ART))
        assertArrayEquals(pixels.argb, CanvasGallery.current!!.load(picked.picture!!)!!.decode()!!.argb)
        // On the client the pick result refers to PictureId.local of the entity id, not to a
        // gallery id.
        assertEquals(PictureId.local(loaded.id), clientCopy(loaded)!!.pickResult.get(PaintingContent.CANVAS_ART)!!.picture)
        player.setGameMode(GameType.SURVIVAL)

        // Taken down: the dropped item carries the art, the gallery file is under the world folder.
        assertTrue(player.attack(loaded))
        World.tick()
        assertNull(clientCopy(loaded))
        // wall() cleared earlier drops, so the only item entity is the one just dropped.
        val drop = Canvases.level.allEntities.filterIsInstance<ItemEntity>().single().item
        val art = drop.get(PaintingContent.CANVAS_ART)!!
        assertEquals(listOf(2, 1), listOf(art.width, art.height))
        val id = art.picture.toString()
        // The dropped art's picture has a file in the gallery layout under the world's data
        // folder.
        assertTrue(Files.isRegularFile(World.server.getWorldPath(LevelResource.DATA)
            .resolve("journeyclient/paintings/${id.take(2)}/$id.canvas")))
        // The dropped item's history holds a single entry, and that entry records TOOK_DOWN.
        assertTrue(drop.get(PaintingContent.CANVAS_HISTORY)!!.entries.single().did(CanvasHistory.Action.TOOK_DOWN))

        // Its wall gone, the blank canvas comes down by itself as a plain item.
        val blankNow = Canvases.canvases().single()
        // This removes the wall block behind the blank canvas at x = 3. The canvas is checked only
        // after 101 ticks.
        Canvases.command("setblock 3 64 ${Canvases.WALL_Z} minecraft:air")
        World.tick(101)
        assertTrue(blankNow.isRemoved)
        // Drops without CANVAS_ART are counted, which leaves out the painted drop. Exactly one
        // remains: the blank canvas.
        val plain = Canvases.level.allEntities.filterIsInstance<ItemEntity>().map { it.item }.filter { !it.has(PaintingContent.CANVAS_ART) }
        assertEquals(1, plain.size)
    }
}
