/*
 * Helpers shared by the render performance tests: frame geometry, encoder reads, quad encoding.
 */
package dev.elnedor.journeyclient.performance

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.QuadInstance
import dev.elnedor.journeyclient.core.resource.journeyResource
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.function.Consumer
import net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter
import net.caffeinemc.mods.sodium.client.model.quad.BakedQuadView
import net.caffeinemc.mods.sodium.client.render.immediate.model.BakedModelEncoder
import net.minecraft.client.model.geom.builders.UVPair
import net.minecraft.client.renderer.LevelRenderer
import net.minecraft.client.renderer.MappableRingBuffer
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.rendertype.RenderTypes
import net.minecraft.client.resources.model.geometry.BakedQuad
import org.joml.Vector3f
import org.lwjgl.system.MemoryUtil

/** Each frame, submits draws[0] one-vertex custom geometries (staged, one buffer each). */
internal fun submitDraws(renderer: LevelRenderer): IntArray {
    // A one-element array is returned so the caller can change the draw count between frames; the
    // submitter lambda reads the current value each frame.
    val draws = intArrayOf(0)
    // Every draw uses the same render type and only the vertex x differs, equal to the draw index,
    // so each buffer can be matched to its draw.
    val type = RenderTypes.entitySolid(journeyResource("textures/test.png"))
    renderer.worldSubmitter = Consumer { collector ->
        repeat(draws[0]) { i ->
            collector.submitCustomGeometry(PoseStack(), type, SubmitNodeCollector.CustomGeometryRenderer { _, v ->
                v.addVertex(i.toFloat(), 0f, 0f)
            })
        }
    }
    return draws
}

/**
 * Finds the most recent recorded encoder write whose target buffer belongs to this ring; last
 * throws NoSuchElementException if there is none.
 */
internal fun writtenTo(ring: MappableRingBuffer): ByteArray =
    RenderSystem.getDevice().createCommandEncoder().bufferWrites.last { it.slice().buffer() in ring.buffers() }.bytes()

/** The ring buffer written last (the rings rotate after writing). */
internal fun lastOf(ring: MappableRingBuffer) =
    ring.buffers()[(ring.currentIndex() + MappableRingBuffer.BUFFER_COUNT - 1) % MappableRingBuffer.BUFFER_COUNT]

/**
 * Reads count floats from consecutive 4-byte offsets in native order, so a count of 10 reads bytes
 * 0 to 39.
 */
internal fun floats(bytes: ByteArray, count: Int): FloatArray {
    val data = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder())
    return FloatArray(count) { data.getFloat(it * 4) }
}

/** Encodes a lit, tinted unit quad through Sodium's encoder; returns the bytes of each push. */
internal fun encodeQuad(asBakedQuad: Boolean): List<ByteArray> {
    // A unit square in the z=0 plane whose UV corners match its positions.
    val quad = BakedQuad(Vector3f(0f, 0f, 0f), Vector3f(1f, 0f, 0f), Vector3f(1f, 1f, 0f), Vector3f(0f, 1f, 0f),
        UVPair.pack(0f, 0f), UVPair.pack(1f, 0f), UVPair.pack(1f, 1f), UVPair.pack(0f, 1f), -1, 3, true) as BakedQuadView
    val pose = PoseStack().apply { translate(1f, 2f, 3f) }.last()
    // Fixed colour, light and pose values make the pushed bytes deterministic, so two encodings
    // can be compared byte for byte.
    val instance = QuadInstance().apply { setColor(0xFF8040C0.toInt()); setLightCoords(0x00A000B0) }
    val pushes = mutableListOf<ByteArray>()
    // Each push is copied out of native memory immediately, sized as count times the vertex size;
    // for example, 4 vertices of 36 bytes give 144.
    val writer = VertexBufferWriter { _, ptr, count, format ->
        pushes += ByteArray(count * format.vertexSize).also { MemoryUtil.memByteBuffer(ptr, it.size).get(it) }
    }
    // Kotlin delegation keeps the same quad data but yields an object that is not a BakedQuad
    // instance, which exercises the encoder's other path.
    BakedModelEncoder.writeQuadVertices(writer, pose, if (asBakedQuad) quad else object : BakedQuadView by quad {}, instance)
    return pushes
}

/** What [block] writes to standard error (where the loggers write). */
internal fun stderrOf(block: () -> Unit): String {
    val out = ByteArrayOutputStream()
    val previous = System.err
    // Autoflush is on so that everything the block writes reaches the byte buffer.
    System.setErr(PrintStream(out, true))
    try {
        block()
    } finally {
        System.setErr(previous)
    }
    // Decodes the captured bytes with the platform default charset.
    return out.toString()
}
