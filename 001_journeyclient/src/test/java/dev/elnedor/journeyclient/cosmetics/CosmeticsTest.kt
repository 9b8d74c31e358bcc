package dev.elnedor.journeyclient.cosmetics

import dev.elnedor.journeyclient.InGame
import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.cloakFrames
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.cloakGlow
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.equip
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.frame
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.id
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.player
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.sendManifest
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.tex
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.textures
import dev.elnedor.journeyclient.cosmetics.CosmeticFixture.vertices
import dev.elnedor.journeyclient.feature.cosmetics.bedrock.BedrockAnimations
import dev.elnedor.journeyclient.feature.cosmetics.bedrock.BedrockModels
import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType.ARM
import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType.BACKPACK
import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType.CLOAK
import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType.HEAD
import dev.elnedor.journeyclient.feature.cosmetics.model.part.BedrockModelPart
import dev.elnedor.journeyclient.feature.cosmetics.model.part.CloakTexturePart
import dev.elnedor.journeyclient.feature.cosmetics.physics.TailChainModels
import dev.elnedor.journeyclient.feature.cosmetics.physics.TailProfile
import dev.elnedor.journeyclient.feature.cosmetics.render.icon.CosmeticIcons
import dev.elnedor.journeyclient.feature.cosmetics.state.CosmeticEntities
import dev.elnedor.journeyclient.feature.cosmetics.state.CosmeticRegistry
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.renderer.LightTexture
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.component.CustomData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

/** Cosmetics (the disconnect is in [CosmeticDisconnectTest]). */
@ExtendWith(InGame::class)
class CosmeticsTest {
    /** The manifest and slot payloads go server -> codecs -> client receivers. */
    @Test
    fun serverPayloadsFillCatalogAndSlots() {
        sendManifest()
        equip(HEAD to "jctest:hat", CLOAK to "jctest:cloak", ARM to "jctest:nope")
        val cloak = CosmeticRegistry["jctest:cloak"]!!.parts.single() as CloakTexturePart
        assertEquals(cloakFrames, cloak.textures)
        assertEquals(cloakGlow, cloak.emissiveTextures)
        val tail = CosmeticRegistry["jctest:tail"]!!.parts.single() as BedrockModelPart
        assertEquals(TailProfile.TAILS to 3f, tail.physics to tail.scale)
        assertEquals("jctest:hat", CosmeticEntities.getEquippedCosmetic(player.uuid, HEAD)?.id)
        // An id missing from the catalog resolves to nothing; a null entry unequips.
        assertNull(CosmeticEntities.getEquippedCosmetic(player.uuid, ARM))
        equip(CLOAK to null)
        assertNull(CosmeticEntities.getEquippedCosmetic(player.uuid, CLOAK))
    }

    /** A resource reload loads the test geometry and animations; the broken animation is skipped. */
    @Test
    fun resourceReloadLoadsBedrockAssets() {
        World.minecraft.reloadResources()
        assertNotNull(BedrockModels.bakedOf(id("hat"))!!.getChild("hat"))
        assertTrue("tail2" in BedrockModels.posableOf(id("tail"))!!.relevantPartsByName)
        assertNotNull(BedrockAnimations.get("animation.jctest.spin"))
        assertNull(BedrockAnimations.get("animation.jctest.broken"))
    }

    /** A frame draws the head item and the spinning bedrock hat, and only the arm part for the wide model. */
    @Test
    fun frameDrawsWornCosmetics() {
        sendManifest()
        equip(HEAD to "jctest:hat", ARM to "jctest:band", BACKPACK to null, CLOAK to null)
        val first = frame()
        val items = first.items.map { it.item().itemStack.item to it.item().itemStack.get(DataComponents.CUSTOM_MODEL_DATA)!!.floats() }
        assertEquals(listOf(Items.STICK to listOf(7f), Items.STICK to listOf(1f)), items)
        val hat = first.vertices(tex("hat")).map { listOf(it.x, it.y, it.z) }
        assertTrue(hat.isNotEmpty())
        World.tick(5)
        assertNotEquals(hat, frame().vertices(tex("hat")).map { listOf(it.x, it.y, it.z) }, "the hat turns with its animation")
    }

    /** The tail hangs under gravity, rests on the floor block instead of passing through, and swings when the wearer moves. */
    @Test
    fun tailHangsAndSwings() {
        sendManifest()
        equip(BACKPACK to "jctest:tail", HEAD to null, ARM to null)
        val tail = BedrockModels.bakedOf(id("tail"))!!.getChild("tail")
        // Settles for some ticks; gives the root joint's rotation and the tail's lowest world y.
        fun settle(ticks: Int): List<Double> {
            var lowest = 0.0
            repeat(ticks) {
                World.tick()
                lowest = frame().vertices(tex("tail")).minOf { it.y } + World.minecraft.gameRenderer.mainCamera().position().y
            }
            return listOf(tail.xRot.toDouble(), tail.yRot.toDouble(), lowest)
        }
        val hanging = settle(40)
        assertTrue(hanging[0] < -0.2, "gravity pulls the tail down from its level rest pose: $hanging")
        // Three times scaled, the tail is longer than its height above the feet: the floor (top at the feet) stops it.
        assertEquals(player.y, hanging[2], 0.02, "the tail rests on the floor")
        val server = player.serverPlayer()
        repeat(6) { server.setPos(server.x + 0.25, server.y, server.z); World.tick(); frame() }
        assertTrue(Math.abs(settle(1)[1] - hanging[1]) > 0.3, "moving sideways swings the tail")
        // The last bone keeps its cube in a %-named child and has no tip marker: the tip comes from that cube.
        assertNotNull(TailChainModels.get(id("tuft"), null, "root")?.chains?.single())
    }

    /** The cloak replaces the cape (animated, with a glow pass) and the elytra texture; a backpack hides it. */
    @Test
    fun cloakReplacesCapeAndElytra() {
        sendManifest()
        equip(CLOAK to "jctest:cloak", BACKPACK to null, HEAD to null, ARM to null)
        val frame = (player.tickCount / 10) % 2
        assertTrue(frame().textures().containsAll(listOf("entity_solid ${cloakFrames[frame]}", "entity_translucent_emissive ${cloakGlow[frame]}")))
        World.tick(10)
        assertTrue("entity_solid ${cloakFrames[1 - frame]}" in frame().textures(), "the next frame after 10 ticks")
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack(Items.ELYTRA))
        val wings = frame().textures()
        assertTrue(wings.any { it.startsWith("armor_cutout_no_cull jctest:textures/cosmetics/cloak") }, wings.toString())
        assertFalse(wings.any { it.contains("elytra") || it.startsWith("entity_solid jctest") }, wings.toString())
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY)
        equip(BACKPACK to "jctest:nope")
        assertTrue(frame().textures().any { it.startsWith("entity_solid jctest:textures/cosmetics/cloak") }, "an unknown backpack id hides nothing")
        equip(BACKPACK to "jctest:tail")
        assertFalse(frame().textures().any { "cloak" in it || "glow" in it }, "a backpack hides the cloak")
        // A cloak without glow takes the light at the player (full sky light, no block light), not full brightness.
        equip(BACKPACK to null, CLOAK to "jctest:plain_cloak")
        assertEquals(setOf(LightTexture.FULL_SKY), frame().vertices(tex("cloak0")).map { it.light }.toSet())
    }

    /** A cosmetic item in a slot is drawn as a 3D icon through the picture-in-picture renderer. */
    @Test
    fun cosmeticItemShowsIconInSlot() {
        sendManifest()
        val tagged = { cosmetic: String -> ItemStack(Items.STICK).also { it.set(DataComponents.CUSTOM_DATA, CustomData.of(CompoundTag().also { t -> t.putString(CosmeticIcons.TAG, cosmetic) })) } }
        val stacks = listOf(tagged("jctest:hat"), tagged("jctest:nope"))
        World.minecraft.gui.setScreen(object : Screen(Component.literal("slots")) {
            override fun extractRenderState(graphics: GuiGraphicsExtractor) = stacks.forEachIndexed { i, s -> graphics.item(s, 20 * i, 0) }
        })
        val log = World.minecraft.extractGuiFrame(0f).drawLog().filter { it.startsWith("item") }
        World.minecraft.gui.setScreen(null)
        assertTrue(log.size == 1 && log[0].endsWith(" 20 0"), "only the unknown cosmetic falls back to the vanilla item: $log")
        val icon = World.minecraft.lastPictureInPicture().customGeometry
        assertEquals(listOf(tex("hat")), icon.map { it.renderType().texture() })
    }
}
