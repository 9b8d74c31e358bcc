/*
 * Holds the test catalog of five cosmetics and helpers that act as the server and the renderer
 * would. sendManifest delivers the catalog and equip sends slot updates and then ticks, so the
 * client receivers have applied them before a test reads state. Tests send the manifest before
 * equipping, since an id missing from the catalog resolves to nothing. frame renders one frame
 * while copying what the world submits, and the vertices and textures extensions filter or label
 * that capture.
 */
package dev.elnedor.journeyclient.cosmetics

import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.feature.cosmetics.model.Cosmetic
import dev.elnedor.journeyclient.feature.cosmetics.model.CosmeticType
import dev.elnedor.journeyclient.feature.cosmetics.model.part.BedrockModelPart
import dev.elnedor.journeyclient.feature.cosmetics.model.part.CloakTexturePart
import dev.elnedor.journeyclient.feature.cosmetics.model.part.ItemModelPart
import dev.elnedor.journeyclient.feature.cosmetics.model.part.PlayerModelType
import dev.elnedor.journeyclient.feature.cosmetics.network.ClientboundUpdateCosmeticManifest
import dev.elnedor.journeyclient.feature.cosmetics.network.ClientboundUpdateCosmetics
import dev.elnedor.journeyclient.feature.cosmetics.physics.TailProfile
import java.util.function.Consumer
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.client.renderer.SubmitNodeStorage
import net.minecraft.resources.Identifier

/** The test catalog (assets in src/test/resources/assets/jctest) and the steps a server and a frame take. */
object CosmeticFixture {
    /**
     * Every test id is in the jctest namespace, where the test assets live.
     */
    fun id(path: String): Identifier = Identifier.fromNamespaceAndPath("jctest", path)
    /**
     * For example, tex("hat") gives jctest:textures/cosmetics/hat.png.
     */
    fun tex(name: String) = id("textures/cosmetics/$name.png")

    val cloakFrames = listOf(tex("cloak0"), tex("cloak1"))
    val cloakGlow = listOf(tex("glow0"), tex("glow1"))

    /**
     * jctest:cloak changes frame every 10 ticks, and CosmeticsTest picks the frame as (tickCount /
     * 10) % 2. plain_cloak has one frame and no glow, the tail is scaled three times with TAILS
     * physics, and band has one stick part and one diamond part, so the model type decides which
     * one draws.
     */
    val manifest = listOf(
        Cosmetic("jctest:hat", "Hat", "Spins", CosmeticType.HEAD, listOf(
            ItemModelPart(Identifier.parse("minecraft:stick"), 7, PlayerModelType.BOTH),
            BedrockModelPart(id("hat"), tex("hat"), animation = "animation.jctest.spin"),
        )),
        Cosmetic("jctest:cloak", "Cloak", "Two frames", CosmeticType.CLOAK, listOf(CloakTexturePart(cloakFrames, cloakGlow, 10))),
        Cosmetic("jctest:plain_cloak", "Plain cloak", "No glow", CosmeticType.CLOAK, listOf(CloakTexturePart(listOf(tex("cloak0"))))),
        Cosmetic("jctest:tail", "Tail", "Swings", CosmeticType.BACKPACK, listOf(
            BedrockModelPart(id("tail"), tex("tail"), physics = TailProfile.TAILS, scale = 3f),
        )),
        Cosmetic("jctest:band", "Band", "Per model", CosmeticType.ARM, listOf(
            ItemModelPart(Identifier.parse("minecraft:stick"), 1, PlayerModelType.STEVE),
            ItemModelPart(Identifier.parse("minecraft:diamond"), 2, PlayerModelType.ALEX),
        )),
    )

    /**
     * The !! fails when no client player exists yet.
     */
    val player get() = World.minecraft.player!!

    /** The server sends the catalog to the player. */
    fun sendManifest() = ServerPlayNetworking.send(player.serverPlayer(), ClientboundUpdateCosmeticManifest(manifest))

    /** The server sets the player's slots (null unequips), then the world ticks once. */
    fun equip(vararg slots: Pair<CosmeticType, String?>) {
        // Each pair becomes one update for this player's uuid, and a null id unequips that slot.
        val update = ClientboundUpdateCosmetics.EntityUpdate(player.uuid, slots.map { ClientboundUpdateCosmetics.CosmeticUpdate(it.first, it.second) })
        ServerPlayNetworking.send(player.serverPlayer(), ClientboundUpdateCosmetics(listOf(update)))
        // The single tick comes after the send, so a test can read the client state as soon as
        // equip returns.
        World.tick()
    }

    /** Renders one game frame and returns what the world (the player and its layers) submitted. */
    fun frame(): SubmitNodeStorage {
        val renderer = World.minecraft.gameRenderer.levelRenderer()
        // The world submitter exists only after a first frame, so one frame is rendered to create
        // it when it is still null.
        if (renderer.worldSubmitter == null) World.minecraft.renderFrame(0f)
        val base = renderer.worldSubmitter
        val captured = SubmitNodeStorage()
        // The wrapper still passes each submission to the original submitter, so the frame renders
        // as usual, and it also copies that submission's custom geometry and items into captured.
        renderer.worldSubmitter = Consumer {
            base.accept(it)
            captured.customGeometry += (it as SubmitNodeStorage).customGeometry
            captured.items += it.items
        }
        try {
            World.minecraft.renderFrame(0f)
        } finally {
            // The finally block restores the original submitter even if rendering throws, so later
            // frames stop capturing.
            renderer.worldSubmitter = base
        }
        return captured
    }

    /** Every vertex submitted with the texture, camera-relative. */
    fun SubmitNodeStorage.vertices(texture: Identifier) = customGeometry.filter { it.renderType().texture() == texture }.flatMap { it.vertices().vertices }

    /**
     * Each entry reads as the render type name, a space and the texture, for example "entity_solid
     * jctest:textures/cosmetics/cloak0.png", which is the form CosmeticsTest matches against.
     */
    fun SubmitNodeStorage.textures() = customGeometry.map { it.renderType().name() + " " + it.renderType().texture() }
}
