/*
 * Draws a cosmetic's bedrock model in place of a GUI item icon. render reads a cosmetic id from
 * the stack's custom data, finds it in CosmeticRegistry and fetches a cached Icon. The first
 * request builds that Icon by posing each chosen part at animation time zero and measuring the box
 * around all of their cubes. The box's centre and its size as seen through VIEW give the offset
 * and scale that make the model fill a fixed share of the slot, and the cache lasts until
 * CosmeticRegistry.update calls invalidate.
 */
package dev.elnedor.journeyclient.cosmetic

import dev.elnedor.journeyclient.bedrock.BedrockRenderer
import dev.elnedor.journeyclient.cosmetic.part.BedrockModelPart
import net.minecraft.class_1799
import net.minecraft.class_308
import net.minecraft.class_332
import net.minecraft.class_4587
import net.minecraft.class_9334
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.PI
import kotlin.math.abs

/**
 * Renders cosmetic icons on GUI slots.
 *
 * The cosmetic's bedrock parts are sampled at animation time zero, fitted
 * together into one bounding box and drawn from a fixed view angle.
 */
object CosmeticIcons {
    const val TAG = "JourneyCosmetic"

    private class Icon(
        val parts: List<BedrockModelPart>,
        val scale: Float,
        val center: Vector3f,
    )

    /**
     * Share of the slot taken by the model's widest projected side; an extent of 2 gives a scale
     * of 0.425, which is 13.6 of the 16 pixels.
     */
    private const val FILL = 0.85f
    private const val FULL_BRIGHT = 15_728_880
    private const val PITCH = 20f
    private const val YAW = 35f

    /**
     * Rotates 20 degrees about X, then 35 about Y, then half a turn about X; buildIcon measures
     * through this same rotation, so the measured view and the drawn view match.
     */
    private val VIEW = Quaternionf()
        .rotationX(PITCH * PI.toFloat() / 180f)
        .rotateY(YAW * PI.toFloat() / 180f)
        .rotateX(PI.toFloat())

    // cosmetic id -> built icon; a null entry caches a cosmetic that has no icon
    private val icons = HashMap<String, Icon?>()

    fun invalidate() = icons.clear()

    /** Renders the stack's cosmetic icon; returns whether one was drawn. */
    fun render(graphics: class_332, stack: class_1799, x: Int, y: Int, guiOffset: Int): Boolean {
        val cosmetic = cosmeticOf(stack) ?: return false
        val icon = iconOf(cosmetic) ?: return false
        val pose = graphics.method_51448()
        pose.method_22903()
        pose.method_46416(x + 8f, y + 8f, 150f + guiOffset)
        // Centred on the 16-pixel square at x, y, one model unit becomes 16 pixels, and the
        // negative factor flips the Y axis.
        pose.method_22905(16f, -16f, 16f)
        pose.method_22907(VIEW)
        pose.method_22905(icon.scale, icon.scale, icon.scale)
        // Because it is applied last, it acts first on each vertex: the box centre moves to the
        // origin before scaling and rotation, so the model stays centred on the slot.
        pose.method_46416(-icon.center.x, -icon.center.y, -icon.center.z)
        // lighting setup before the parts are drawn
        class_308.method_24211()

        for (part in icon.parts) {
            // Each part's scale is pushed here and popped below, so it never carries over into the
            // next part.
            pose.method_22903()
            pose.method_22905(part.scale, part.scale, part.scale)
            // sample the animation at its start
            part.animationState.updateAge(0)
            // The state belongs to the part, so it is reset on every draw to match the pose that
            // buildIcon measured.
            part.animationState.updatePartialTicks(0f)
            BedrockRenderer.render(part.model, part.texture, pose, graphics.method_51450(),
                FULL_BRIGHT, state = part.animationState, animation = part.animation,
                emissive = part.emissive, translucent = part.translucent)
            pose.method_22909()
        }

        graphics.method_51452()
        pose.method_22909()
        return true
    }

    /** Looks up the stack's cosmetic in the registry by the id in its custom data. */
    private fun cosmeticOf(stack: class_1799): Cosmetic? {
        if (stack.method_7960()) {
            return null
        }
        val data = stack.method_57824(class_9334.field_49628) ?: return null
        if (!data.method_57450(TAG)) {
            return null
        }
        return CosmeticRegistry.get(data.method_57463().method_10558(TAG))
    }

    private fun iconOf(cosmetic: Cosmetic): Icon? {
        // The check uses containsKey rather than testing for null, so a cosmetic whose build
        // returned null is remembered and not rebuilt every frame.
        if (!icons.containsKey(cosmetic.id)) {
            icons[cosmetic.id] = buildIcon(cosmetic)
        }
        return icons[cosmetic.id]
    }

    /** Prefers parts matching the non-slim player model; falls back to all bedrock parts. */
    private fun buildIcon(cosmetic: Cosmetic): Icon? {
        val bedrock = cosmetic.parts.filterIsInstance<BedrockModelPart>()
        val parts = bedrock.filter { it.playerModelType.matches(false) }.ifEmpty { bedrock }
        if (parts.isEmpty()) {
            return null
        }

        // The bounds start inverted so that the first corner sets both of them; if no cube is
        // visited they stay infinite, and the check below returns null.
        val min = Vector3f(Float.POSITIVE_INFINITY)
        val max = Vector3f(Float.NEGATIVE_INFINITY)
        val corner = Vector3f()
        // a cube's corners transform to its tightly-wrapping box; enough for a bounding volume
        val poseStack = class_4587()
        for (part in parts) {
            part.animationState.updateAge(0)
            part.animationState.updatePartialTicks(0f)
            val baked = BedrockRenderer
                .pose(part.model, state = part.animationState, animation = part.animation)
                ?: continue
            poseStack.method_22903()
            poseStack.method_22905(part.scale, part.scale, part.scale)
            baked.method_35745(poseStack) { pose, _, _, cube ->
                for (i in 0 until 8) {
                    // Bits 0, 1 and 2 of i choose the low or high bound on x, y and z, so values 0
                    // to 7 cover every corner; for example, i = 5 takes high x, low y and high z.
                    corner.set(
                        (if (i and 1 == 0) cube.field_3645 else cube.field_3648) / 16f,
                        (if (i and 2 == 0) cube.field_3644 else cube.field_3647) / 16f,
                        (if (i and 4 == 0) cube.field_3643 else cube.field_3646) / 16f,
                    )
                    pose.method_23761().transformPosition(corner)
                    min.min(corner)
                    max.max(corner)
                }
            }
            poseStack.method_22909()
        }
        if (!min.isFinite()) {
            return null
        }

        // the picture is what the view actually sees: extents along the rotated axes
        val center = Vector3f(min).add(max).mul(0.5f)
        var width = 0f
        var height = 0f
        for (i in 0 until 8) {
            corner.set(if (i and 1 == 0) min.x else max.x, if (i and 2 == 0) min.y else max.y, if (i and 4 == 0) min.z else max.z)
            corner.sub(center)
            VIEW.transform(corner)
            // Only the spread along the rotated X and Y axes counts; depth along the view is
            // ignored, so a deep model is not shrunk for it.
            width = maxOf(width, abs(corner.x) * 2f)
            height = maxOf(height, abs(corner.y) * 2f)
        }
        val extent = maxOf(width, height)
        // A zero extent would divide by zero in the scale, so a degenerate box gets no icon.
        if (extent <= 0f) {
            return null
        }
        return Icon(parts, FILL / extent, center)
    }
}
