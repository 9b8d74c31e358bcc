package dev.elnedor.journeyclient

import dev.elnedor.journeyclient.core.resource.journeyResource
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import net.caffeinemc.mods.sodium.client.render.vertex.serializers.VertexSerializerRegistryImpl
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.loader.impl.FabricLoaderImpl
import net.minecraft.client.renderer.fog.FogRenderer
import net.minecraft.core.registries.BuiltInRegistries
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged

/** The loader applies every mixin config, runs both entrypoints, and the world takes console commands. */
@ExtendWith(InGame::class)
class JourneyClientStartTest {
    @Test
    fun modLoadsAndTakesConsoleCommands() {
        // The loader added the three configs; the main and Sodium ones merged their handlers into their targets
        // (the JEI one carries no members, only its plugin's patch).
        val configs = FabricLoaderImpl.INSTANCE.mixinConfigs
        for (config in listOf("journeyclient.mixins.json", "journeyclient.sodium.mixins.json", "journeyclient.jei.mixins.json")) {
            assertTrue(configs.any { it.endsWith(config) }, "$config in $configs")
        }
        for (target in listOf(FogRenderer::class.java, VertexSerializerRegistryImpl::class.java)) {
            assertTrue(target.declaredMethods.any { it.isAnnotationPresent(MixinMerged::class.java) }, target.name)
        }
        // The main entrypoint registered the payload types, the client one the particle types.
        assertNotNull(PayloadTypeRegistry.clientboundPlay().get(journeyResource("update_cosmetics")))
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(journeyResource("halloween_mote")))
        // A console command reaches the mod's command through the dispatcher.
        val out = ByteArrayOutputStream()
        World.server.setOutput(PrintStream(out, true))
        World.server.runCommand("canvas history")
        assertTrue(out.toString().contains("Look at a canvas"), out.toString()) // history.none_found, translated by the mod's lang file
    }
}
