/*
 * Exercises the painting feature's startup pieces in a running game. PaintingConfig.load
 * regenerates, clamps and writes back the config file. The canvas item, entity and recipe
 * serializer are looked up in the registries and the creative tab. The art and history components
 * go through both the save codec and the network stream codec. The Jade plugin's tooltip is read
 * for a signed and an unsigned canvas.
 */
package dev.elnedor.journeyclient.painting

import dev.elnedor.journeyclient.feature.painting.PaintingConfig
import dev.elnedor.journeyclient.feature.painting.PaintingContent

import com.google.gson.JsonParser
import com.mojang.serialization.JsonOps
import dev.elnedor.journeyclient.InGame
import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasHistory
import dev.elnedor.journeyclient.feature.painting.canvas.PictureId
import dev.elnedor.journeyclient.feature.painting.item.CanvasCopyRecipe
import dev.elnedor.journeyclient.feature.painting.item.CanvasItem
import io.netty.buffer.Unpooled
import java.nio.file.Files
import java.util.UUID
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.world.item.CreativeModeTabs
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import snownee.jade.impl.JadeClient

/** Config, content, Jade tooltip. */
@ExtendWith(InGame::class)
class PaintingStartTest {
    @Test
    fun configIsWrittenBackClamped() {
        // Written with the defaults when missing.
        val file = World.gameDir.resolve("config/journey-client/painting.json")
        // Deleting the file first forces load down the missing-file path, which must write the
        // defaults, here a maxWidth of 8.
        Files.deleteIfExists(file)
        PaintingConfig.load()
        assertEquals(8, JsonParser.parseString(Files.readString(file)).asJsonObject["maxWidth"].asInt)

        // Out-of-range values go in: maxWidth 40 comes back as 16 and editReach 1.0 as 2.0. The
        // absent maxArea is filled with 36, and the permission string is kept exactly as written.
        Files.writeString(file, """{"maxWidth": 40, "editReach": 1.0, "flanBreakPermission": "flan:break_blocks"}""")
        PaintingConfig.load()
        val saved = JsonParser.parseString(Files.readString(file)).asJsonObject
        assertEquals(listOf(16, 2.0, 36, "flan:break_blocks"),
            listOf(saved["maxWidth"].asInt, saved["editReach"].asDouble, saved["maxArea"].asInt, saved["flanBreakPermission"].asString))
        // The clamped value must also be what the in-memory config holds, not only what the file
        // says.
        assertEquals(16, PaintingConfig.current.maxWidth)

        // Unreadable: defaults are used.
        Files.writeString(file, "{ maxWidth: [")
        // Malformed JSON makes load fall back to defaults, so maxWidth returns to 8 rather than
        // keeping the previous 16.
        PaintingConfig.load()
        assertEquals(8, PaintingConfig.current.maxWidth)
    }

    @Test
    fun contentIsRegisteredAndComponentsTravel() {
        // The item and the entity type share the id canvas, while the recipe serializer is
        // registered as canvas_copy.
        val item = BuiltInRegistries.ITEM.getValue(PaintingContent.id("canvas"))
        assertTrue(item is CanvasItem)
        assertSame(PaintingContent.CANVAS_ENTITY, BuiltInRegistries.ENTITY_TYPE.getValue(PaintingContent.id("canvas")))
        assertSame(CanvasCopyRecipe.SERIALIZER, BuiltInRegistries.RECIPE_SERIALIZER.getValue(PaintingContent.id("canvas_copy")))
        // The item must appear in the Tools and Utilities tab; `is` needs backticks because it is
        // a Kotlin keyword.
        assertTrue(CreativeModeTabs.buildContents(CreativeModeTabs.TOOLS_AND_UTILITIES).any { it.`is`(item) })

        // Glow, a signature and revision 3 are all set, so a codec that dropped any of them would
        // fail the equality checks below.
        val art = CanvasArt(2, 1, PictureId.random(), glow = true, signature = CanvasArt.Signature("Sea", "Ann", 1), revision = 3)
        val history = CanvasHistory.EMPTY.record(UUID.randomUUID(), "Ann", CanvasHistory.Action.HUNG, 1000L)
        val stack = ItemStack(item).apply { set(PaintingContent.CANVAS_ART, art); set(PaintingContent.CANVAS_HISTORY, history) }
        // Saved: art and history come back.
        val json = ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, stack).getOrThrow()
        val loaded = ItemStack.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow()
        assertEquals(art, loaded.get(PaintingContent.CANVAS_ART))
        assertEquals(history.entries, loaded.get(PaintingContent.CANVAS_HISTORY)!!.entries)
        // Sent: the art arrives, the history does not.
        val buffer = RegistryFriendlyByteBuf(Unpooled.buffer(), World.server.registryAccess())
        ItemStack.STREAM_CODEC.encode(buffer, stack)
        val sent = ItemStack.STREAM_CODEC.decode(buffer)
        assertEquals(art, sent.get(PaintingContent.CANVAS_ART))
        // History decodes as present but empty on the receiving side, hence the non-null assertion
        // before isEmpty.
        assertTrue(sent.get(PaintingContent.CANVAS_HISTORY)!!.isEmpty)
        // A saved picture id that is not 32 hex digits does not load.
        json.asJsonObject["components"].asJsonObject["journeyclient:canvas_art"].asJsonObject.addProperty("picture", "xyz")
        // The already-encoded JSON is edited in place under the journeyclient:canvas_art key, so
        // an otherwise valid stack now fails to parse as a whole.
        assertTrue(ItemStack.CODEC.parse(JsonOps.INSTANCE, json).isError)
    }

    @Test
    fun jadeShowsTheSignatureOfALookedAtCanvas() {
        // Stone from x -1 to 1 at y 64 gives both canvases a wall, hung at x -1 and x 1.
        Canvases.wall(-1..1, 64..64)
        val signed = ItemStack(PaintingContent.CANVAS).apply {
            set(PaintingContent.CANVAS_ART, CanvasArt(1, 1, signature = CanvasArt.Signature("Dawn", "Ann", 1)))
            set(DataComponents.CUSTOM_NAME, Component.literal("Dawn"))
        }
        // The signed stack also carries a custom name equal to the signature's title.
        val canvas = Canvases.clientCopy(Canvases.hang(-1, 64, signed))!!
        val plain = Canvases.clientCopy(Canvases.hang(1, 64))!!
        assertTrue(JadeClient.plugins().any { it.javaClass.simpleName == "JadePaintingPlugin" })
        // The expected lines are the title, the artist prefixed by "by", and then the copy line.
        assertEquals(listOf("Dawn", "by Ann", "Copy of original"), JadeClient.tooltipFor(canvas).map { it.string })
        // A canvas without a signature produces no Jade lines at all.
        assertEquals(emptyList<Any>(), JadeClient.tooltipFor(plain))
    }
}
