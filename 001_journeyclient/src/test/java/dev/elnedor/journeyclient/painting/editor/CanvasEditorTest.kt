package dev.elnedor.journeyclient.painting.editor

import com.google.gson.JsonParser
import dev.elnedor.journeyclient.InGame
import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import dev.elnedor.journeyclient.feature.painting.editor.CanvasEditorScreen
import dev.elnedor.journeyclient.feature.painting.editor.SignCanvasScreen
import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import dev.elnedor.journeyclient.feature.painting.network.ClientboundCanvasData
import dev.elnedor.journeyclient.feature.painting.network.ClientboundCanvasPatch
import java.nio.file.Files
import java.nio.file.Paths
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.network.chat.TranslatableContents
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3
import com.mojang.blaze3d.vertex.PoseStack
import java.util.function.Consumer
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.SubmitNodeStorage
import net.minecraft.client.renderer.item.ItemStackRenderState
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.Identifier
import net.minecraft.world.item.ItemDisplayContext
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

/**
 * Open, paint, palettes, sign, HUD, all through the editor screen's input; the painted canvas drawn in the
 * world and as an item, the client's glue highlight, unload cleanup.
 */
@ExtendWith(InGame::class)
class CanvasEditorTest {
    private val mc get() = World.minecraft
    private val player get() = World.server.playerList.getPlayer(mc.player!!.uuid)!!

    /** Hangs a 1x1 canvas on a stone block at (x, 65, 5) and opens the editor on it with the brush. */
    private fun openEditor(x: Int): CanvasEntity {
        World.server.runCommand("setblock $x 65 5 minecraft:stone")
        val level = World.server.overworld()
        val before = level.allEntities.filterIsInstance<CanvasEntity>().toSet()
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack(PaintingContent.CANVAS))
        val block = BlockPos(x, 65, 5)
        player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.atCenterOf(block).relative(Direction.NORTH, 0.5), Direction.NORTH, block, false))
        World.tick()
        val canvas = (level.allEntities.filterIsInstance<CanvasEntity>() - before).single()
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack(PaintingContent.PAINTING_TOOL))
        player.interactOn(canvas, InteractionHand.MAIN_HAND)
        World.tick()
        return canvas
    }

    // At 427x240 a 16x16 canvas is drawn at zoom 14 from (148, 8); buttons are 18 px.
    private fun px(x: Int) = 148.0 + x * 14 + 7
    private fun py(y: Int) = 8.0 + y * 14 + 7
    private fun click(x: Double, y: Double, button: Int = 0) {
        mc.pressMouse(x, y, button, 0)
        mc.releaseMouse(x, y, button, 0)
    }
    private fun tool(i: Int) = click(17.0 + i % 2 * 18, 17.0 + i / 2 * 18)
    private fun action(i: Int) = click(410.0, 17.0 + i * 18).also { World.tick() }
    private fun stroke(x0: Int, y0: Int, x1: Int, y1: Int, button: Int = 0) {
        mc.pressMouse(px(x0), py(y0), button, 0)
        mc.dragMouse(px(x1), py(y1), button, 0)
        mc.releaseMouse(px(x1), py(y1), button, 0)
        World.tick()
    }
    private fun overlay() = (player.lastOverlayMessage()?.contents as? TranslatableContents)?.key

    @Test
    fun brushOpensEditorAndEveryEditReachesServerAndViewer() {
        val viewer = World.server.joinPlayer("Viewer")
        val server = openEditor(0)
        val editor = mc.gui.screen() as CanvasEditorScreen
        assertTrue(editor.isEditing(server.id))
        assertTrue(mc.gui.hud.isHidden)
        val client = mc.level!!.getEntity(server.id) as CanvasEntity

        tool(0) // pencil, left = primary
        stroke(1, 1, 5, 1)
        tool(7) // line, right = secondary
        stroke(1, 3, 8, 3, button = 1)
        val primary = client.pixels[1, 1]
        assertEquals(listOf(primary, 0xFFFFFFFF.toInt()), listOf(client.pixels[5, 1], client.pixels[8, 3]))
        action(0) // undo the line
        assertEquals(0, client.pixels[8, 3])
        action(1) // redo
        assertEquals(-1, client.pixels[8, 3])

        // Copy the pencil row, paste it, move it down five and place it.
        tool(5)
        stroke(1, 1, 5, 1)
        action(3)
        action(4)
        stroke(3, 1, 3, 6)
        mc.pressKey(257, 0)
        action(5) // deselect
        assertEquals(listOf(primary, primary), listOf(client.pixels[1, 6], client.pixels[1, 1]))

        tool(2) // bucket on the empty area
        click(px(10), py(12))
        assertEquals(primary, client.pixels[15, 15])
        World.tick(8)

        assertArrayEquals(server.pixels.argb, client.pixels.argb)
        // The viewer saw the canvas blank (a snapshot would come first if not), then each flushed edit as a patch.
        val sent = ServerPlayNetworking.sentTo(viewer)
        val seen = sent.filterIsInstance<ClientboundCanvasData>().firstOrNull { it.entityId == server.id }
            ?.let { CanvasPixels.decode(it.width, it.height, it.data)!! } ?: CanvasPixels(16, 16)
        val patches = sent.filterIsInstance<ClientboundCanvasPatch>().filter { it.entityId == server.id }
        patches.forEach { it.patch.applyTo(seen) }
        assertTrue(patches.size >= 2)
        assertArrayEquals(server.pixels.argb, seen.argb)

        // The editor on screen shows the canvas and its tools.
        val frame = mc.extractGuiFrame(0f)
        frame.writePng(Paths.get("target", "paintclient-editor.png"))
        assertEquals(primary, frame.getPixel(px(1).toInt(), py(6).toInt()))
        assertEquals(0xFFFAF08C.toInt(), frame.getPixel(9, 27)) // bucket button, selected

        mc.pressKey(256, 0) // Escape closes it
        assertNull(mc.gui.screen())
        assertFalse(mc.gui.hud.isHidden)
    }

    @Test
    fun paletteChoicesAreSavedAndReadBack() {
        val canvas = openEditor(1)
        // Palette body: 2 rows of Classic docked at (4, 203); left picks primary, right secondary.
        click(15.0, 214.0)
        click(25.0, 214.0, button = 1)
        val frame = mc.extractGuiFrame(0f)
        mc.pressKey(256, 0)
        val file = World.gameDir.resolve("config/journey-client/palettes.json")
        val json = JsonParser.parseString(Files.readString(file)).asJsonObject
        val colors = json.getAsJsonArray("palettes")[0].asJsonObject.getAsJsonArray("colors")
        // The primary colour's cell shows that colour inside the selection frame.
        val first = 0xFF000000.toInt() or colors[0].asString.removePrefix("#").toInt(16)
        assertEquals(listOf(0xFF4E3524.toInt(), first), listOf(frame.getPixel(9, 208), frame.getPixel(15, 214)))
        assertEquals(listOf(colors[0].asString, colors[1].asString), listOf(json["primary"].asString, json["secondary"].asString))

        // A new editor reads the file: its left and right strokes use those colours.
        player.interactOn(canvas, InteractionHand.MAIN_HAND)
        World.tick()
        tool(0)
        stroke(0, 0, 0, 0)
        stroke(1, 0, 1, 0, button = 1)
        val client = mc.level!!.getEntity(canvas.id) as CanvasEntity
        val second = 0xFF000000.toInt() or colors[1].asString.removePrefix("#").toInt(16)
        assertEquals(listOf(first, second), listOf(client.pixels[0, 0], client.pixels[1, 0]))
        mc.pressKey(256, 0)
    }

    @Test
    fun signingLocksTheCanvasButNotWithABlankTitle() {
        val canvas = openEditor(-1)
        tool(0)
        stroke(2, 2, 4, 4)
        action(7)
        assertTrue(mc.gui.screen() is SignCanvasScreen)
        // A blank title keeps Confirm off: clicking it sends nothing.
        mc.typeText("   ")
        click(166.0, 150.0)
        assertTrue(mc.gui.screen() is SignCanvasScreen)
        mc.typeText("Sunset")
        click(166.0, 150.0)
        assertNull(mc.gui.screen())
        World.tick()
        assertEquals("Sunset", canvas.signature?.title)
        assertTrue(canvas.locked)
        assertEquals("journeyclient.painting.sign.done", overlay())
        // A signed canvas no longer opens the editor.
        player.interactOn(canvas, InteractionHand.MAIN_HAND)
        World.tick()
        assertNull(mc.gui.screen())
    }

    /** The custom geometry one world frame submits. */
    private fun worldFrame(): List<SubmitNodeStorage.CustomGeometrySubmit> {
        val captured = ArrayList<SubmitNodeStorage.CustomGeometrySubmit>()
        val levelRenderer = mc.gameRenderer.levelRenderer()
        mc.renderFrame(0f) // makes the default world submitter
        val original = levelRenderer.worldSubmitter
        levelRenderer.worldSubmitter = Consumer<SubmitNodeCollector> { c -> original.accept(c); captured += (c as SubmitNodeStorage).customGeometry }
        mc.renderFrame(0f)
        levelRenderer.worldSubmitter = original
        return captured
    }
    private fun texel(id: Identifier, x: Int, y: Int) = mc.textureManager.getRegistered(id)!!.textureView!!.texture().getPixel(x, y)

    @Test
    fun paintedCanvasIsDrawnInWorldAndAsItemAndHighlightedForGlue() {
        val server = openEditor(2)
        tool(0)
        stroke(0, 0, 3, 0)
        mc.pressKey(256, 0)
        World.tick(5)
        val client = mc.level!!.getEntity(server.id) as CanvasEntity
        val color = client.pixels[0, 0]
        val texture = PaintingContent.id("dynamic/canvas/${client.id}")
        val face = worldFrame().filter { it.renderType().texture() == texture }
        assertTrue(face.isNotEmpty())
        assertEquals(listOf(color, -1), listOf(texel(texture, 0, 0), face[0].vertices().vertices[0].color))

        // The picked item carries the art, drawn from a thumbnail of the same pixels.
        val state = ItemStackRenderState()
        mc.itemModelResolver.updateForTopItem(state, client.getPickResult(), ItemDisplayContext.GUI)
        val items = SubmitNodeStorage()
        state.submit(PoseStack(), items, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0)
        val thumbnail = items.customGeometry.map { it.renderType().texture() }.first { it.path.startsWith("dynamic/item/") }
        assertEquals(color, texel(thumbnail, 0, 0))
        // A canvas without art is drawn as a plain item with its item model.
        mc.itemModelResolver.updateForLiving(state, ItemStack(PaintingContent.CANVAS), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, mc.player!!)
        val plain = SubmitNodeStorage()
        state.submit(PoseStack(), plain, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0)
        assertEquals(listOf(PaintingContent.id("item/canvas")), plain.items.map { it.item().model })
        assertTrue(plain.customGeometry.isEmpty())

        // Glue: a click with the slime ball (use key down, then up) selects it; the server's answer tints it.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack(PaintingContent.JOINING_ITEM))
        World.tick()
        mc.options.keyUse.setDown(true)
        client.interact(mc.player!!, InteractionHand.MAIN_HAND, client.position())
        World.tick()
        mc.options.keyUse.setDown(false)
        World.tick(45) // the local preview is gone by now: the tint is the server's selection
        val tinted = worldFrame().first { it.renderType().texture() == texture }
        assertEquals(0xFF9CFF8A.toInt(), tinted.vertices().vertices[0].color)

        // Unloading the canvas releases its texture.
        server.discard()
        World.tick(2)
        assertNull(mc.textureManager.getRegistered(texture))
    }
}
