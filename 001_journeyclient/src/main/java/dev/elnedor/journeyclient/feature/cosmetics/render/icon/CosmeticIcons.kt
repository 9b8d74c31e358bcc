/*
 * Turns a cosmetic item stack into a queued icon. render reads the cosmetic id from the stack's
 * custom data, looks up the cosmetic, gets or builds its Icon, and queues a CosmeticIconState.
 * CosmeticIconRenderer later calls submit, which applies the view turn, the Icon's zoom and its
 * centre before drawing each part. Built icons are kept per cosmetic id, including null results,
 * until invalidate clears them. initialize registers the renderer that draws the queued states.
 */
package dev.elnedor.journeyclient.feature.cosmetics.render.icon

import com.mojang.blaze3d.vertex.PoseStack
import dev.elnedor.journeyclient.feature.cosmetics.bedrock.BedrockRenderer
import dev.elnedor.journeyclient.feature.cosmetics.model.Cosmetic
import dev.elnedor.journeyclient.feature.cosmetics.model.part.BedrockModelPart
import dev.elnedor.journeyclient.feature.cosmetics.render.animationState
import dev.elnedor.journeyclient.feature.cosmetics.state.CosmeticRegistry
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.core.component.DataComponents
import net.minecraft.util.Mth
import net.minecraft.world.item.ItemStack
import org.joml.Matrix3x2f
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.abs

// Draws a cosmetic as an inventory icon: turned to an isometric view and scaled so the
// whole model fits the slot. The crop is worked out from the baked cube corners, so
// part scales count.
//
// Each icon is drawn into a picture-in-picture scratch texture per slot, and that
// texture is drawn to the screen.
object CosmeticIcons {
    /**
     * Key in an item's custom data that marks it as a cosmetic. The value is the
     * cosmetic id, which also names the icon.
     */
    const val TAG = "JourneyCosmetic"

    /**
     * The share of the icon a cosmetic fills, leaving a margin to the slot's edge.
     */
    private const val FILL = 0.85f

    /**
     * Angles in degrees. VIEW is used both to measure the crop in buildIcon and to draw in submit,
     * so the fit matches what is shown.
     */
    private const val PITCH = 20f
    private const val YAW = 35f
    /**
     * The same packed light value is handed to every part of every icon.
     */
    private const val FULL_BRIGHT = 0xF000F0

    // Isometric view: pitch, then yaw, then flipped upside down.
    private val VIEW: Quaternionf = Quaternionf()
        .rotationX(PITCH * Mth.DEG_TO_RAD)
        .rotateY(YAW * Mth.DEG_TO_RAD)
        .rotateX(Mth.PI)

    /**
     * Keyed by cosmetic id. A null value records that the cosmetic had nothing to crop.
     */
    private val icons = HashMap<String, Icon?>()

    /**
     * [parts] are the model as the icon draws it. [scale] is the zoom, set by whichever
     * of width and height needs it most, and [center] is the middle of the model's
     * corners.
     */
    class Icon(val parts: List<BedrockModelPart>, val scale: Float, val center: Vector3f)

    /** Forgets the built icons, so they are made again from models just loaded. */
    fun invalidate() {
        icons.clear()
    }

    /** Registers the renderer. */
    fun initialize() {
        PictureInPictureRendererRegistry.register { CosmeticIconRenderer() }
    }

    /** Queues the slot's cosmetic icon. True means an icon was queued. */
    fun render(graphics: GuiGraphicsExtractor, stack: ItemStack, x: Int, y: Int): Boolean {
        // Either miss returns false, and nothing is queued.
        val cosmetic = cosmeticOf(stack) ?: return false
        val icon = iconOf(cosmetic) ?: return false

        // Collected, not drawn: the renderer draws it later into its scratch texture.
        graphics.guiRenderState.addPicturesInPictureState(
            CosmeticIconState(icon, x, y, Matrix3x2f(graphics.pose()), graphics.scissorStack.peek())
        )
        return true
    }

    // Draws the icon centred on the origin.
    internal fun submit(icon: Icon, pose: PoseStack, collector: SubmitNodeCollector) {
        // Flip the axes, turn to the isometric view, zoom, then move the model's
        // centre to the origin.
        pose.scale(1f, -1f, -1f)
        // Each vertex goes through these steps in reverse order. It is centred first, then zoomed,
        // then turned, which is the same space buildIcon measured the centre and extent in.
        pose.rotate(VIEW)
        pose.scale(icon.scale, icon.scale, icon.scale)
        pose.translate(-icon.center.x, -icon.center.y, -icon.center.z)

        // Every part is drawn frozen, at age and partial tick zero, so a cosmetic with
        // a loop draws the same frame on each slot.
        for (part in icon.parts) {
            pose.pushPose()
            pose.scale(part.scale, part.scale, part.scale)

            // Age and partial tick are set to the same zero values as in buildIcon, so the frame
            // drawn is the frame that was measured.
            part.animationState.updateAge(0)
            part.animationState.updatePartialTicks(0f)
            BedrockRenderer.render(
                part.model, part.texture, pose, collector,
                FULL_BRIGHT,
                state = part.animationState,
                animation = part.animation,
                emissive = part.emissive,
                translucent = part.translucent
            )

            pose.popPose()
        }
    }

    private fun cosmeticOf(stack: ItemStack): Cosmetic? {
        if (stack.isEmpty) return null
        val custom = stack.get(DataComponents.CUSTOM_DATA) ?: return null
        return CosmeticRegistry[custom.copyTag().getStringOr(TAG, "")]
    }

    /** The built icon, built the first time it is asked for. Null where there is nothing to crop. */
    private fun iconOf(cosmetic: Cosmetic): Icon? {
        // This checks containsKey rather than null, so a cosmetic whose build gave null is not
        // built again on every frame.
        if (!icons.containsKey(cosmetic.id)) {
            icons[cosmetic.id] = buildIcon(cosmetic)
        }
        return icons[cosmetic.id]
    }

    private fun buildIcon(cosmetic: Cosmetic): Icon? {
        // Keep the parts meant for the wide player model; fall back to every Bedrock
        // part when none match. A part that cannot be posed is left out.
        val bedrock = cosmetic.parts.filterIsInstance<BedrockModelPart>()
        val parts = bedrock.filter { it.playerModelType.matches(false) }.ifEmpty { bedrock }
        if (parts.isEmpty()) return null

        // Infinite start values let the first corner set both bounds.
        val min = Vector3f(Float.POSITIVE_INFINITY)
        val max = Vector3f(Float.NEGATIVE_INFINITY)
        val corner = Vector3f()
        val poses = PoseStack()

        for (part in parts) {
            part.animationState.updateAge(0)
            part.animationState.updatePartialTicks(0f)
            val pose = BedrockRenderer.pose(
                part.model,
                state = part.animationState,
                animation = part.animation
            ) ?: continue

            // The part's own scale goes first, the same way submit() does it, so a
            // magnifying part counts.
            poses.pushPose()
            poses.scale(part.scale, part.scale, part.scale)
            // Each cube's corners go through the matrix from visit, which already holds the part
            // scale pushed above.
            pose.visit(poses) { matrix, _, _, cube ->
                var i = 0
                // The low three bits of i choose min or max on x, y and z, giving all eight
                // corners. For example, i = 5 (binary 101) takes maxX, minY and maxZ. Cube
                // coordinates are divided by 16 before the transform.
                while (i < 8) {
                    corner.set(
                        (if (i and 1 == 0) cube.minX else cube.maxX) / 16f,
                        (if (i and 2 == 0) cube.minY else cube.maxY) / 16f,
                        (if (i and 4 == 0) cube.minZ else cube.maxZ) / 16f
                    )
                    matrix.pose().transformPosition(corner)
                    // Over all parts, min and max grow into the axis-aligned box around every
                    // transformed corner, before the view turn.
                    min.min(corner)
                    max.max(corner)
                    i++
                }
            }
            poses.popPose()
        }
        // The bounds are still infinite if no part could be posed or no part had a cube.
        if (!min.isFinite) return null

        // Fit the rotated extent, not the model's own: the icon is drawn turned this way,
        // so the silhouette can be wider than any one axis.
        val center = Vector3f(min).add(max).mul(0.5f)
        var width = 0f
        var height = 0f

        var i = 0
        // The eight corners of the box, taken relative to its centre, are turned by VIEW. Twice
        // the largest absolute x and y give the width and height as seen in the icon. For a 1 by 1
        // by 1 box the corners sit at ±0.5, and the turn spreads the width past 1.
        while (i < 8) {
            corner.set(
                if (i and 1 == 0) min.x else max.x,
                if (i and 2 == 0) min.y else max.y,
                if (i and 4 == 0) min.z else max.z
            ).sub(center)
            VIEW.transform(corner)
            width = maxOf(width, abs(corner.x) * 2f)
            height = maxOf(height, abs(corner.y) * 2f)
            i++
        }

        // The slot is square, so the larger of the two axes sets the scale.
        val extent = maxOf(width, height)
        // The extent is zero when all corners collapse to the centre, and the division below would
        // then fail.
        if (extent <= 0f) return null
        // For example, an extent of 1.7 gives 0.85 / 1.7 = 0.5, so the widest side is drawn 0.85
        // units across, the share set by FILL.
        return Icon(parts, FILL / extent, center)
    }
}
