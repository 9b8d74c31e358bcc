/*
 * Render performance with its switches on (explicit geometry uploads, off by default, turned on),
 * the Sodium stand-in at the validated version, JEI with JEI Tag Fix, and Iris.
 */
package dev.elnedor.journeyclient.performance

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.renderpearl.api.buffers.GpuBuffer
import com.mojang.renderpearl.api.vertex.VertexFormat
import com.mojang.renderpearl.backend.opengl.GlBuffer
import com.mojang.renderpearl.backend.opengl.GlDevice
import dev.elnedor.journeyclient.InGame
import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.core.compat.IrisCompat
import jeitagfix.JeiTagFix
import mezz.jei.common.recipes.VanillaClientRecipeLoader
import net.caffeinemc.mods.sodium.api.vertex.serializer.VertexSerializer
import net.caffeinemc.mods.sodium.client.render.vertex.serializers.VertexSerializerRegistryImpl
import net.irisshaders.iris.apiimpl.IrisApiV0Impl
import net.minecraft.core.RegistryAccess
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

@ExtendWith(InGame::class)
class RenderPerformanceTest {
    init {
        // Read when the renderers' classes initialise, i.e. when the world boots after this.
        System.setProperty("journeyclient.performance.explicitGeometryUpload", "true")
        // The stand-in device makes real OpenGL buffers in an offscreen (EGL surfaceless) Mesa context.
        System.setProperty("journeyclient.render.egl", "true")
    }

    @Test
    fun framesUploadExplicitlyAndKeepStagingBuffers() {
        val renderer = World.minecraft.gameRenderer.levelRenderer()
        val draws = submitDraws(renderer)
        RenderSystem.getDevice().createCommandEncoder().clearRecords()
        draws[0] = 20
        World.minecraft.renderFrame(0.5f)

        // The rings and the staging pool were made with COPY_DST for explicit uploads; on OpenGL
        // buffers the bytes went through glNamedBufferSubData (read back from GL), not through the buffers' maps.
        val clouds = renderer.cloudRenderer()
        val cloudUbo = lastOf(clouds.ubo())
        val transforms = renderer.lastTransforms
        assertTrue(clouds.ubo().buffers().all { it.usage() and GpuBuffer.USAGE_COPY_DST != 0 })
        assertTrue(renderer.transforms().ring().buffers().all { it.usage() == (130 or GpuBuffer.USAGE_COPY_DST) })
        assertTrue(renderer.lastGeometry.size == 20 && renderer.lastGeometry.all { it.buffer().usage() and GpuBuffer.USAGE_COPY_DST != 0 })
        assertTrue(RenderSystem.getDevice() is GlDevice, "the OpenGL device was asked for")
        val c = clouds.lastColor
        assertArrayEquals(floatArrayOf((c shr 16 and 255) / 255f, (c shr 8 and 255) / 255f, (c and 255) / 255f,
            (c ushr 24) / 255f), floats((cloudUbo as GlBuffer).readBack(0, 16), 4))
        val view = World.minecraft.gameRenderer.gameRenderState().levelRenderState.cameraRenderState.viewRotationMatrix
        assertArrayEquals(view.get(FloatArray(16)), floats((transforms.buffer() as GlBuffer).readBack(transforms.offset(), 64), 16))
        renderer.lastGeometry.forEachIndexed { i, slice ->
            // (4 of them are already closed: the pool keeps 16, see below.)
            if (!slice.buffer().isClosed) {
                assertEquals(i.toFloat(), floats((slice.buffer() as GlBuffer).readBack(slice.offset(), 4), 1)[0])
            }
        }
        assertTrue((renderer.lastGeometry.map { it.buffer() } + cloudUbo + transforms.buffer()).all { it.mapCommits == 0 })
        // The fog block went through the command encoder, packed as vanilla packs it; vanilla's map did not run.
        val fog = renderer.fogRenderer()
        val f = fog.lastFog
        assertArrayEquals(floatArrayOf(f.color.x, f.color.y, f.color.z, f.color.w, f.environmentalStart, f.environmentalEnd,
            f.renderDistanceStart, f.renderDistanceEnd, f.skyEnd, f.cloudEnd), floats(writtenTo(fog.regularBuffer()), 10))
        assertEquals(0, fog.vanillaUploads)
        // The lightmap uniforms went through the command encoder in vanilla's std140 layout.
        val light = renderer.lightmap()
        assertArrayEquals(floatArrayOf(light.skyBrightness, light.blockFactor, light.gamma, light.darknessScale, 1f, 1f, 1f),
            floats(writtenTo(light.ubo()), 7))

        // The 20 staging buffers become free; the pool keeps 16 (its limit) across empty frames, then closes
        // them once idle for 300 frames.
        val staged = renderer.lastGeometry.map { it.buffer() }
        draws[0] = 0
        repeat(2) { World.minecraft.renderFrame(0.5f) }
        assertEquals(16, renderer.stagedGeometry().availableBuffers())
        assertEquals(4, staged.count(GpuBuffer::isClosed))
        repeat(300) { World.minecraft.renderFrame(0.5f) }
        assertEquals(0, renderer.stagedGeometry().availableBuffers())
        assertTrue(staged.all(GpuBuffer::isClosed))
    }

    @Test
    fun sodiumEncodesQuadsInOnePushAndCachesLookups() {
        // A baked quad is encoded in one push of 4 vertices, the same bytes as Sodium's own per-vertex path
        // (which still serves other quad views).
        val fast = encodeQuad(asBakedQuad = true)
        val vanilla = encodeQuad(asBakedQuad = false)
        assertEquals(listOf(144), fast.map { it.size })
        assertEquals(listOf(36, 36, 36, 36), vanilla.map { it.size })
        assertArrayEquals(vanilla.reduce(ByteArray::plus), fast[0])

        // Repeated lookups are served from the cache; registering a serializer invalidates it.
        val registry = VertexSerializerRegistryImpl()
        val (from, to) = VertexFormat("a", 4) to VertexFormat("b", 4)
        val first = VertexSerializer { _, _, _ -> }
        val second = VertexSerializer { _, _, _ -> }
        registry.registerSerializer(from, to, first)
        repeat(3) { assertSame(first, registry.get(from, to)) }
        assertEquals(1, registry.searches)
        registry.registerSerializer(from, to, second)
        assertSame(second, registry.get(from, to))
        assertEquals(2, registry.searches)
    }

    @Test
    fun jeiTagFixReadsTheCallersRegistryArgument() {
        // JEI's body overwrites its argument; JEI Tag Fix's late read of slot 0 still sees the caller's.
        val callers = object : RegistryAccess {}
        VanillaClientRecipeLoader.loadVanillaRecipeRegistry(callers)
        assertSame(RegistryAccess.EMPTY, VanillaClientRecipeLoader.lastLookup)
        assertSame(callers, JeiTagFix.registryAccess)
    }

    @Test
    fun irisAnswersUntilItFailsThenLatchesOff() {
        // The answers come from Iris; one failure turns both queries off for good, with one warning.
        IrisApiV0Impl.setShaderPackInUse(true)
        IrisApiV0Impl.setRenderingShadowPass(true)
        assertTrue(IrisCompat.isShaderPackInUse() && IrisCompat.isRenderingShadowPass())
        val log = stderrOf {
            IrisApiV0Impl.setFailure(IllegalStateException("Iris broke"))
            assertFalse(IrisCompat.isShaderPackInUse())
            IrisApiV0Impl.setFailure(null)
            assertFalse(IrisCompat.isShaderPackInUse() || IrisCompat.isRenderingShadowPass())
        }
        assertEquals(1, log.split("Iris is loaded but its API could not be queried").size - 1, log)
    }
}
