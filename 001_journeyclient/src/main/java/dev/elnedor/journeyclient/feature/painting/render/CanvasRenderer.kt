/*
 * Renders canvas entities as a slab centred on the entity. extractRenderState runs first: it
 * copies facing, size, texture, highlight and glow into the state, and samples world light once
 * per block segment into a flat array indexed segmentX + segmentY * width. submit reads only that
 * state. It rotates the pose to the facing and passes front and frame to the collector in one or
 * two geometry calls. Both walk the same segment grid and the same light index, and vertex writes
 * each corner with every attribute set.
 */
package dev.elnedor.journeyclient.feature.painting.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.math.Axis

import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity

import net.minecraft.client.renderer.LightTexture
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.rendertype.RenderTypes
import net.minecraft.client.renderer.state.level.CameraRenderState
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.util.LightCoordsUtil
import net.minecraft.util.Mth

/**
 * Draws a canvas as a thin slab: the art on the front face, with a tinted back and outer edges.
 */
class CanvasRenderer(context: EntityRendererProvider.Context) : EntityRenderer<CanvasEntity, CanvasRenderState>(context) {

	override fun createRenderState(): CanvasRenderState = CanvasRenderState()

	/**
	 * CanvasTextures.of may compose and upload pixels here when the canvas changed, and
	 * GlueHighlights decides whether the marked tint applies.
	 */
	override fun extractRenderState(entity: CanvasEntity, state: CanvasRenderState, partialTicks: Float) {
		super.extractRenderState(entity, state, partialTicks)
		val direction = entity.direction
		val width = entity.widthBlocks
		val height = entity.heightBlocks

		state.direction = direction
		state.widthBlocks = width
		state.heightBlocks = height
		state.texture = CanvasTextures.of(entity)
		state.tiled = entity.isBlank()
		state.marked = GlueHighlights.isMarked(entity.id)
		state.glow = entity.glowInk

		// The array is kept between frames and reallocated only when the segment count changes;
		// the loop below overwrites every slot, so stale light never survives.
		if (state.lightCoordsPerBlock.size != width * height) {
			state.lightCoordsPerBlock = IntArray(width * height)
		}

		// Centres the grid on the entity: for width 3, offsetX is -1.5 and the segment centres
		// fall at -1, 0 and 1 blocks.
		val offsetX = -width / 2.0f
		val offsetY = -height / 2.0f
		val level = entity.level()
		val pos = BlockPos.MutableBlockPos()

		for (segmentY in 0..<height) {
			for (segmentX in 0..<width) {
				val segmentOffsetX = segmentX + offsetX + 0.5f
				val segmentOffsetY = segmentY + offsetY + 0.5f

				// Only the horizontal axis along the face moves per segment; the other stays at
				// the entity's block, and for any other facing both do.
				var x = entity.blockX
				val y = Mth.floor(entity.y + segmentOffsetY)
				var z = entity.blockZ

				// SOUTH and WEST negate the offset, so increasing segmentX walks the opposite
				// world direction to NORTH and EAST.
				when (direction) {
					Direction.NORTH -> x = Mth.floor(entity.x + segmentOffsetX)
					Direction.SOUTH -> x = Mth.floor(entity.x - segmentOffsetX)
					Direction.WEST -> z = Mth.floor(entity.z - segmentOffsetX)
					Direction.EAST -> z = Mth.floor(entity.z + segmentOffsetX)
					else -> Unit
				}

				state.lightCoordsPerBlock[segmentX + segmentY * width] = LightCoordsUtil.getLightCoords(level, pos.set(x, y, z))
			}
		}
	}

	override fun submit(state: CanvasRenderState, poseStack: PoseStack, collector: SubmitNodeCollector, camera: CameraRenderState) {
		poseStack.pushPose()
		// get2DDataValue gives SOUTH 0, WEST 1, NORTH 2 and EAST 3, so NORTH turns 0 degrees,
		// SOUTH 180 and EAST -90, carrying the local -z art face round to the facing.
		poseStack.rotateDegrees(Axis.YP, 180.0f - state.direction.get2DDataValue() * 90.0f)

		val width = state.widthBlocks
		val height = state.heightBlocks
		val light = state.lightCoordsPerBlock
		val tint = if (state.marked) MARKED_TINT else WHITE

		// tiled equals isBlank, and CanvasTextures.of returns the shared blank texture for a blank
		// canvas, so this single pass gives the frame the same texture the other branch binds
		// explicitly.
		if (state.tiled && !state.glow) {
			// A blank canvas without glow ink draws face and frame with one render type.
			collector.submitCustomGeometry(poseStack, RenderTypes.entitySolidZOffsetForward(state.texture)) { pose, buffer ->
				front(pose, buffer, width, height, light, tint, tiled = true)
				frame(pose, buffer, width, height, light)
			}
		} else {
			val tiledUv = state.tiled
			// Glow ink draws full-bright with the text render type.
			val frontType = if (state.glow) RenderTypes.text(state.texture)
				else RenderTypes.entitySolidZOffsetForward(state.texture)

			// Only the front goes unlit; the frame below still receives the sampled per-segment
			// light.
			val frontLight = if (state.glow) null else light

			collector.submitCustomGeometry(poseStack, frontType) { pose, buffer ->
				front(pose, buffer, width, height, frontLight, tint, tiledUv)
			}
			// Whatever the canvas shows, the frame samples the shared blank texture tinted by
			// FRAME_TINT.
			collector.submitCustomGeometry(poseStack, RenderTypes.entitySolidZOffsetForward(CanvasTextures.blank())) { pose, buffer ->
				frame(pose, buffer, width, height, light)
			}
		}

		poseStack.popPose()
		// popPose comes first so the base renderer gets the pose without the facing rotation.
		super.submit(state, poseStack, collector, camera)
	}

	private companion object {
		/**
		 * Front sits at -HALF_DEPTH and back at +HALF_DEPTH, so the slab is 0.0625 deep, matching
		 * edge in frame.
		 */
		const val HALF_DEPTH = 0.03125f
		const val WHITE = 0xFFFFFFFF.toInt()
		const val MARKED_TINT = 0xFF9CFF8A.toInt()
		const val FRAME_TINT = 0xFFB9AD98.toInt()

		/**
		 * The art face in the entity's local space, one quad per block segment. Without [light]
		 * the face is drawn full-bright.
		 */
		fun front(
			pose: PoseStack.Pose,
			buffer: VertexConsumer,
			width: Int,
			height: Int,
			light: IntArray?,
			tint: Int,
			tiled: Boolean,
		) {
			// x0 is a segment's larger x and x1 its smaller; for width 2 and segmentX 0, x1 is -1
			// and x0 is 0.
			val offsetX = -width / 2f
			val offsetY = -height / 2f

			for (segmentX in 0..<width) {
				for (segmentY in 0..<height) {
					val x0 = offsetX + segmentX + 1
					val x1 = offsetX + segmentX
					val y0 = offsetY + segmentY + 1
					val y1 = offsetY + segmentY

					var u0 = 0f
					var u1 = 0f
					var v0 = 0f
					var v1 = 0f

					if (tiled) {
						// The whole texture repeats on every block segment.
						u0 = 1f
						u1 = 0f
						v0 = 1f
						v1 = 0f
					} else {
						// Each segment shows its own share of the texture.
						u0 = (width - segmentX).toFloat() / width
						u1 = (width - segmentX - 1).toFloat() / width
						v0 = (height - segmentY).toFloat() / height
						v1 = (height - segmentY - 1).toFloat() / height
					}

					// Same row-major index that extractRenderState wrote; light is null only when
					// glow ink is on.
					val lightCoords = light?.get(segmentX + segmentY * width) ?: LightTexture.FULL_BRIGHT

					// The larger x gets the smaller u because the face is seen from -z, where
					// decreasing x is the viewer's right; keep corner order, UV and normal
					// together when editing.
					vertex(pose, buffer, x0, y1, u1, v0, -HALF_DEPTH, 0, 0, -1, lightCoords, tint)
					vertex(pose, buffer, x1, y1, u0, v0, -HALF_DEPTH, 0, 0, -1, lightCoords, tint)
					vertex(pose, buffer, x1, y0, u0, v1, -HALF_DEPTH, 0, 0, -1, lightCoords, tint)
					vertex(pose, buffer, x0, y0, u1, v1, -HALF_DEPTH, 0, 0, -1, lightCoords, tint)
				}
			}
		}

		/**
		 * The back face and the outer edges, tinted with [FRAME_TINT].
		 */
		fun frame(
			pose: PoseStack.Pose,
			buffer: VertexConsumer,
			width: Int,
			height: Int,
			light: IntArray,
		) {
			val offsetX = -width / 2f
			val offsetY = -height / 2f
			// Twice HALF_DEPTH, so each edge strip maps a band of texture as wide as the slab is
			// deep.
			val edge = 0.0625f

			for (segmentX in 0..<width) {
				for (segmentY in 0..<height) {
					val x0 = offsetX + segmentX + 1
					val x1 = offsetX + segmentX
					val y0 = offsetY + segmentY + 1
					val y1 = offsetY + segmentY

					val lightCoords = light[segmentX + segmentY * width]

					// Back face.
					vertex(pose, buffer, x0, y0, 1f, 0f, HALF_DEPTH, 0, 0, 1, lightCoords, FRAME_TINT)
					vertex(pose, buffer, x1, y0, 0f, 0f, HALF_DEPTH, 0, 0, 1, lightCoords, FRAME_TINT)
					vertex(pose, buffer, x1, y1, 0f, 1f, HALF_DEPTH, 0, 0, 1, lightCoords, FRAME_TINT)
					vertex(pose, buffer, x0, y1, 1f, 1f, HALF_DEPTH, 0, 0, 1, lightCoords, FRAME_TINT)

					// Edges only on the outer border of the canvas.
					if (segmentY == height - 1) {
						vertex(pose, buffer, x0, y0, 0f, 0f, -HALF_DEPTH, 0, 1, 0, lightCoords, FRAME_TINT)
						vertex(pose, buffer, x1, y0, 1f, 0f, -HALF_DEPTH, 0, 1, 0, lightCoords, FRAME_TINT)
						vertex(pose, buffer, x1, y0, 1f, edge, HALF_DEPTH, 0, 1, 0, lightCoords, FRAME_TINT)
						vertex(pose, buffer, x0, y0, 0f, edge, HALF_DEPTH, 0, 1, 0, lightCoords, FRAME_TINT)
					}

					if (segmentY == 0) {
						vertex(pose, buffer, x0, y1, 0f, 0f, HALF_DEPTH, 0, -1, 0, lightCoords, FRAME_TINT)
						vertex(pose, buffer, x1, y1, 1f, 0f, HALF_DEPTH, 0, -1, 0, lightCoords, FRAME_TINT)
						vertex(pose, buffer, x1, y1, 1f, edge, -HALF_DEPTH, 0, -1, 0, lightCoords, FRAME_TINT)
						vertex(pose, buffer, x0, y1, 0f, edge, -HALF_DEPTH, 0, -1, 0, lightCoords, FRAME_TINT)
					}

					if (segmentX == width - 1) {
						vertex(pose, buffer, x0, y0, edge, 0f, HALF_DEPTH, -1, 0, 0, lightCoords, FRAME_TINT)
						vertex(pose, buffer, x0, y1, edge, 1f, HALF_DEPTH, -1, 0, 0, lightCoords, FRAME_TINT)
						vertex(pose, buffer, x0, y1, 0f, 1f, -HALF_DEPTH, -1, 0, 0, lightCoords, FRAME_TINT)
						vertex(pose, buffer, x0, y0, 0f, 0f, -HALF_DEPTH, -1, 0, 0, lightCoords, FRAME_TINT)
					}

					if (segmentX == 0) {
						vertex(pose, buffer, x1, y0, edge, 0f, -HALF_DEPTH, 1, 0, 0, lightCoords, FRAME_TINT)
						vertex(pose, buffer, x1, y1, edge, 1f, -HALF_DEPTH, 1, 0, 0, lightCoords, FRAME_TINT)
						vertex(pose, buffer, x1, y1, 0f, 1f, HALF_DEPTH, 1, 0, 0, lightCoords, FRAME_TINT)
						vertex(pose, buffer, x1, y0, 0f, 0f, HALF_DEPTH, 1, 0, 0, lightCoords, FRAME_TINT)
					}
				}
			}
		}

		@Suppress("LongParameterList")
		fun vertex(
			pose: PoseStack.Pose,
			buffer: VertexConsumer,
			x: Float,
			y: Float,
			u: Float,
			v: Float,
			z: Float,
			nx: Int,
			ny: Int,
			nz: Int,
			lightCoords: Int,
			color: Int,
		) {
			// The normal is transformed by the same pose as the position, so it follows the facing
			// rotation.
			buffer.addVertex(pose, x, y, z)
				.setColor(color)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(lightCoords)
				.setNormal(pose, nx.toFloat(), ny.toFloat(), nz.toFloat())
		}
	}
}
