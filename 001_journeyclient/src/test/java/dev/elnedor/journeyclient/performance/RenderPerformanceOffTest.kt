/*
 * Render performance with its switches off: the performance switches false, the Sodium serializer
 * cache module off and the Sodium stand-in at another version, JEI Tag Fix not installed.
 */
package dev.elnedor.journeyclient.performance

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.renderpearl.api.buffers.GpuBuffer
import com.mojang.renderpearl.api.vertex.VertexFormat
import com.mojang.renderpearl.backend.opengl.GlDevice
import dev.elnedor.journeyclient.InGame
import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.core.compat.JeiTagFixMixinPlugin
import dev.elnedor.journeyclient.core.compat.SodiumPerformanceMixinPlugin
import jeitagfix.JeiTagFix
import mezz.jei.common.recipes.VanillaClientRecipeLoader
import net.caffeinemc.mods.sodium.api.vertex.serializer.VertexSerializer
import net.caffeinemc.mods.sodium.client.render.vertex.serializers.VertexSerializerRegistryImpl
import net.minecraft.core.RegistryAccess
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

@ExtendWith(InGame::class)
class RenderPerformanceOffTest {
    init {
        // Set before the world boots: the switches are read when their target classes initialise, the mods
        // when the loader starts.
        for (key in listOf("explicitCloudUniformUpload", "explicitTransformUpload", "explicitFogUpload",
                "explicitLightmapUpload", "retainStagedBuffers", "cacheVertexSerializers")) {
            System.setProperty("journeyclient.performance.$key", "false")
        }
        System.setProperty("journeyclient.standin.version.sodium", "0.9.3+mc26.3")
        System.setProperty("journeyclient.standin.skip", "jeitagfix")
        System.setProperty("journeyclient.render.egl", "true")
    }

    @Test
    fun framesTakeTheVanillaPaths() {
        val renderer = World.minecraft.gameRenderer.levelRenderer()
        val draws = submitDraws(renderer)
        val encoder = RenderSystem.getDevice().createCommandEncoder()
        encoder.clearRecords()
        draws[0] = 20
        World.minecraft.renderFrame(0.5f)

        // No COPY_DST flag; the OpenGL buffers were written through their maps.
        assertTrue(RenderSystem.getDevice() is GlDevice, "the OpenGL device was asked for")
        val rings = listOf(renderer.cloudRenderer().ubo(), renderer.transforms().ring())
        assertTrue(rings.all { ring -> ring.buffers().all { it.usage() and GpuBuffer.USAGE_COPY_DST == 0 } && lastOf(ring).mapCommits > 0 })
        assertTrue(renderer.lastGeometry.all { it.buffer().usage() and GpuBuffer.USAGE_COPY_DST == 0 && it.buffer().mapCommits == 1 })
        // Fog and lightmap were mapped and packed by vanilla; nothing went through the encoder.
        val fog = renderer.fogRenderer()
        val f = fog.lastFog
        assertEquals(1, fog.vanillaUploads)
        assertArrayEquals(floatArrayOf(f.color.x, f.color.y, f.color.z, f.color.w, f.environmentalStart, f.environmentalEnd,
            f.renderDistanceStart, f.renderDistanceEnd, f.skyEnd, f.cloudEnd), floats(lastOf(fog.regularBuffer()).bytes(0, 48), 10))
        val light = renderer.lightmap()
        assertArrayEquals(floatArrayOf(light.skyBrightness, light.blockFactor, light.gamma, light.darknessScale, 1f, 1f, 1f),
            floats(lastOf(light.ubo()).bytes(0, 48), 7))
        assertTrue(encoder.bufferWrites.none { w -> listOf(fog.regularBuffer(), light.ubo()).any { w.slice().buffer() in it.buffers() } })

        // Free staging buffers are freed at the end of the next frame.
        val staged = renderer.lastGeometry.map { it.buffer() }
        draws[0] = 0
        World.minecraft.renderFrame(0.5f)
        assertEquals(0, renderer.stagedGeometry().availableBuffers())
        assertTrue(staged.all(GpuBuffer::isClosed))
    }

    @Test
    fun compatPluginsLeaveTheirMixinsOut() {
        // Sodium 0.9.3 is not the validated version: the encoder pushes vertex by vertex, as Sodium does;
        // with the cache module off, every lookup searches. The plugin logs its version decision.
        assertEquals(listOf(36, 36, 36, 36), encodeQuad(asBakedQuad = true).map { it.size })
        val registry = VertexSerializerRegistryImpl()
        val (from, to) = VertexFormat("a", 4) to VertexFormat("b", 4)
        registry.registerSerializer(from, to, VertexSerializer { _, _, _ -> })
        repeat(3) { registry.get(from, to) }
        assertEquals(3, registry.searches)
        val plugin = SodiumPerformanceMixinPlugin()
        val sodium = "net.caffeinemc.mods.sodium.client.render"
        val log = stderrOf {
            assertFalse(plugin.shouldApplyMixin("$sodium.immediate.model.BakedModelEncoder", "x.BakedQuadEncoderMixin"))
            assertFalse(plugin.shouldApplyMixin("$sodium.vertex.serializers.VertexSerializerRegistryImpl", "x.SerializerRegistryMixin"))
        }
        assertTrue(log.contains("encodeBakedQuads: inactive for unvalidated version (Sodium 0.9.3+mc26.3)"), log)
        assertFalse(log.contains("cacheVertexSerializers"), log)

        // Without JEI Tag Fix the plugin declines and JEI's loader runs as written.
        val loader = "mezz.jei.common.recipes.VanillaClientRecipeLoader"
        assertFalse(JeiTagFixMixinPlugin().shouldApplyMixin(loader, "x.JeiRecipeLoaderMixin"))
        VanillaClientRecipeLoader.loadVanillaRecipeRegistry(object : RegistryAccess {})
        assertEquals(RegistryAccess.EMPTY, VanillaClientRecipeLoader.lastLookup)
        assertNull(JeiTagFix.registryAccess)
    }
}
