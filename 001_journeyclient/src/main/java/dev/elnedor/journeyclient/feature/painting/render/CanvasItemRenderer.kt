/*
 * Turns the canvas-art component on an item stack into item geometry. extractArgument pulls the
 * component, and submit turns it into two batches of custom geometry: one for the front and back
 * faces, one for the four edges. The face batch picks its texture and UV range by whether a
 * thumbnail exists. The edge batch always samples the blank texture with a fixed tint. Unbaked
 * supplies the renderer through a unit codec, so the renderer carries no configuration.
 */
package dev.elnedor.journeyclient.feature.painting.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.serialization.MapCodec
import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import java.util.function.Consumer
import kotlin.math.max
import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.rendertype.RenderType
import net.minecraft.client.renderer.rendertype.RenderTypes
import net.minecraft.client.renderer.special.SpecialModelRenderer
import net.minecraft.resources.Identifier
import net.minecraft.world.item.ItemStack
import org.joml.Vector3f
import org.joml.Vector3fc

/**
 * Renders a [CanvasArt] payload as an item: a thin slab sized to the canvas's aspect ratio,
 * with the artwork (or the blank texture) on its front and back and tinted edges around it.
 */
class CanvasItemRenderer : SpecialModelRenderer<CanvasArt> {

    /**
     * Returns null when the stack lacks the component, and submit then draws nothing.
     */
    override fun extractArgument(stack: ItemStack): CanvasArt? = stack.get(PaintingContent.CANVAS_ART)

    override fun submit(
        art: CanvasArt?,
        poseStack: PoseStack,
        collector: SubmitNodeCollector,
        lightCoords: Int,
        overlayCoords: Int,
        hasFoil: Boolean,
        outlineColor: Int,
    ) {
        // A null argument means there is no art component, so nothing is submitted for this item.
        art ?: return

        // Clamping to 1..16 keeps longest at least 1, so the divisions below never divide by zero,
        // and caps the tiled UV range at 16 repeats.
        val width = art.width.coerceIn(1, CanvasPixels.MAX_SIDE_BLOCKS)
        val height = art.height.coerceIn(1, CanvasPixels.MAX_SIDE_BLOCKS)
        // Blank canvases get no thumbnail, so fall back to the blank texture.
        val thumbnail = if (art.isBlank) null else CanvasThumbnails.of(art)
        val artTexture: Identifier = thumbnail ?: CanvasTextures.blank()
        // A thumbnail maps the full UV range once; the blank texture tiles once per block instead.
        val uMax = if (thumbnail != null) 1f else width.toFloat()
        val vMax = if (thumbnail != null) 1f else height.toFloat()

        // Fit the wider axis: the larger dimension spans a full block, the smaller shrinks.
        val longest = max(width, height).toFloat()
        // For a 4x2 canvas, longest is 4, so x spans 0.0..1.0 and y spans 0.25..0.75, keeping the
        // slab centred in the block.
        val x0 = 0.5f - (width / longest) / 2f
        val x1 = 0.5f + (width / longest) / 2f
        val y0 = 0.5f - (height / longest) / 2f
        val y1 = 0.5f + (height / longest) / 2f
        // Thickness also shrinks with the larger dimension: a 1x1 canvas gets half depth 0.03125,
        // while a 16x16 canvas computes about 0.00195 and is raised to MIN_HALF_DEPTH so the slab
        // keeps some thickness.
        val halfDepth = (CANVAS_DEPTH / longest / 2f).coerceAtLeast(MIN_HALF_DEPTH)
        // faceZ and backZ sit symmetrically around z = 0.5, the block's centre plane.
        val faceZ = 0.5f + halfDepth
        val backZ = 0.5f - halfDepth

        // Glowing art is drawn full-bright, ignoring the world light.
        val faceType: RenderType = if (art.glow) RenderTypes.text(artTexture) else RenderTypes.entitySolid(artTexture)
        // faceLight is used only by the two faces. The edge batch below always takes lightCoords,
        // so the edges of glowing art still follow world light.
        val faceLight = if (art.glow) LightTexture.FULL_BRIGHT else lightCoords

        // Every four consecutive vertex calls form one quad. V is flipped, with vMax at the bottom
        // y0 and 0 at the top y1, so the texture's first row lands at the top.
        collector.submitCustomGeometry(poseStack, faceType) { pose, consumer ->
            // front face +Z (u,v): (0,h) (w,h) (w,0) (0,0)
            vertex(pose, consumer, x0, y0, faceZ, 0f, vMax, 0, 0, 1, faceLight, overlayCoords, WHITE)
            vertex(pose, consumer, x1, y0, faceZ, uMax, vMax, 0, 0, 1, faceLight, overlayCoords, WHITE)
            vertex(pose, consumer, x1, y1, faceZ, uMax, 0f, 0, 0, 1, faceLight, overlayCoords, WHITE)
            vertex(pose, consumer, x0, y1, faceZ, 0f, 0f, 0, 0, 1, faceLight, overlayCoords, WHITE)
            // back face -Z: mirrored u so it reads the right way round from behind
            vertex(pose, consumer, x1, y0, backZ, 0f, vMax, 0, 0, -1, faceLight, overlayCoords, WHITE)
            // Swapping x0 and x1 while keeping the u order reverses the winding, so this quad
            // faces -Z with the image unmirrored.
            vertex(pose, consumer, x0, y0, backZ, uMax, vMax, 0, 0, -1, faceLight, overlayCoords, WHITE)
            vertex(pose, consumer, x0, y1, backZ, uMax, 0f, 0, 0, -1, faceLight, overlayCoords, WHITE)
            vertex(pose, consumer, x1, y1, backZ, 0f, 0f, 0, 0, -1, faceLight, overlayCoords, WHITE)
        }

        // Side edges — one thin quad each, sampled from the blank texture and tinted with the edge color.
        collector.submitCustomGeometry(poseStack, RenderTypes.entitySolid(CanvasTextures.blank())) { pose, consumer ->
            // +Y top
            vertex(pose, consumer, x1, y1, backZ, 0f, 0f, 0, 1, 0, lightCoords, overlayCoords, EDGE)
            // Top and bottom edges map u across 0..1 but v only across 0..EDGE_V, so each edge
            // samples a narrow band of the blank texture whatever the canvas size.
            vertex(pose, consumer, x0, y1, backZ, 1f, 0f, 0, 1, 0, lightCoords, overlayCoords, EDGE)
            vertex(pose, consumer, x0, y1, faceZ, 1f, EDGE_V, 0, 1, 0, lightCoords, overlayCoords, EDGE)
            vertex(pose, consumer, x1, y1, faceZ, 0f, EDGE_V, 0, 1, 0, lightCoords, overlayCoords, EDGE)
            // -Y bottom
            vertex(pose, consumer, x1, y0, faceZ, 0f, 0f, 0, -1, 0, lightCoords, overlayCoords, EDGE)
            vertex(pose, consumer, x0, y0, faceZ, 1f, 0f, 0, -1, 0, lightCoords, overlayCoords, EDGE)
            vertex(pose, consumer, x0, y0, backZ, 1f, EDGE_V, 0, -1, 0, lightCoords, overlayCoords, EDGE)
            vertex(pose, consumer, x1, y0, backZ, 0f, EDGE_V, 0, -1, 0, lightCoords, overlayCoords, EDGE)
            // +X side
            vertex(pose, consumer, x1, y1, faceZ, EDGE_V, 0f, 1, 0, 0, lightCoords, overlayCoords, EDGE)
            // On the side edges the roles swap: u takes the narrow 0..EDGE_V band and v spans 0..1
            // along the edge's length.
            vertex(pose, consumer, x1, y0, faceZ, EDGE_V, 1f, 1, 0, 0, lightCoords, overlayCoords, EDGE)
            vertex(pose, consumer, x1, y0, backZ, 0f, 1f, 1, 0, 0, lightCoords, overlayCoords, EDGE)
            vertex(pose, consumer, x1, y1, backZ, 0f, 0f, 1, 0, 0, lightCoords, overlayCoords, EDGE)
            // -X side
            vertex(pose, consumer, x0, y1, backZ, EDGE_V, 0f, -1, 0, 0, lightCoords, overlayCoords, EDGE)
            vertex(pose, consumer, x0, y0, backZ, EDGE_V, 1f, -1, 0, 0, lightCoords, overlayCoords, EDGE)
            vertex(pose, consumer, x0, y0, faceZ, 0f, 1f, -1, 0, 0, lightCoords, overlayCoords, EDGE)
            vertex(pose, consumer, x0, y1, faceZ, 0f, 0f, -1, 0, 0, lightCoords, overlayCoords, EDGE)
        }
    }

    // Corners of the full-block square, at the slab's depth around z = 0.5.
    override fun getExtents(output: Consumer<Vector3fc>) {
        // The extents do not depend on the art. They always give the eight corners of the unit
        // square at z 0.46875 and 0.53125 (0.5 minus and plus half of CANVAS_DEPTH).
        val half = CANVAS_DEPTH / 2f
        for (x in 0..1) for (y in 0..1) for (z in 0..1) {
            output.accept(Vector3f(x.toFloat(), y.toFloat(), 0.5f + if (z == 0) -half else half))
        }
    }

    /**
     * Writes one vertex, with position and normal transformed through pose, followed by colour,
     * UV, overlay and light. Every quad above goes through this, so all vertices carry the same
     * attribute set.
     */
    private fun vertex(
        pose: PoseStack.Pose,
        buffer: VertexConsumer,
        x: Float,
        y: Float,
        z: Float,
        u: Float,
        v: Float,
        nx: Int,
        ny: Int,
        nz: Int,
        light: Int,
        overlay: Int,
        color: Int,
    ) {
        buffer.addVertex(pose, x, y, z).setColor(color).setUv(u, v).setOverlay(overlay).setLight(light).setNormal(pose, nx.toFloat(), ny.toFloat(), nz.toFloat())
    }

    class Unbaked : SpecialModelRenderer.Unbaked<CanvasArt> {
        /**
         * Each bake creates a new renderer. The renderer holds no state, so the baking context is
         * not read.
         */
        override fun bake(context: SpecialModelRenderer.BakingContext): SpecialModelRenderer<CanvasArt> = CanvasItemRenderer()

        override fun type(): MapCodec<Unbaked> = MAP_CODEC

        companion object {
            /**
             * A unit codec decodes to this single instance and reads no fields, so a model
             * definition needs only the type.
             */
            val MAP_CODEC: MapCodec<Unbaked> = MapCodec.unit(Unbaked())
        }
    }

    private companion object {
        // Slab thickness of the canvas, in blocks.
        const val CANVAS_DEPTH = 0.0625f

        // Lower bound on the slab's half depth.
        const val MIN_HALF_DEPTH = 0.010416667f

        // Edge band height in UV space.
        const val EDGE_V = 0.0625f

        /**
         * With all bits set, the face colour leaves the texture untinted.
         */
        const val WHITE = 0xFFFFFFFF.toInt()

        // Edge tint.
        const val EDGE = 0xFFB9AD98.toInt()
    }
}
