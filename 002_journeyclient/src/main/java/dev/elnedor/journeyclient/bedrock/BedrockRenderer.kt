/*
 * Draws Bedrock models through a two-step path: pose looks up the parsed geometry and the posable
 * model, resets the posable model to its default pose, and can run a named animation against a
 * cosmetic state. render does the posing and drawing in one call. renderPosed draws a part that
 * pose already returned, so a caller can change the pose stack in between. Both drawing paths get
 * their vertex buffer from bufferFor, which picks a render type from the emissive and translucent
 * flags.
 */
package dev.elnedor.journeyclient.bedrock

import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext

import dev.elnedor.journeyclient.utils.createRenderType

import net.minecraft.class_1297
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_4608
import net.minecraft.class_630

/**Renders Bedrock assets with Cobblemon's posable models and already parsed geometry.*/
object BedrockRenderer {

    /**Renders a Bedrock model at its origin.
     * Returns false when the asset is missing, callers can then keep a primitive fallback.*/
    fun render(
        model: class_2960,
        texture: class_2960,
        poseStack: class_4587,
        buffer: class_4597,
        packedLight: Int,
        entity: class_1297? = null,
        state: BedrockCosmeticState? = null,
        animation: String? = null,
        ageInTicks: Float = 0f,
        emissive: Boolean = false,
        translucent: Boolean = false
    ): Boolean {
        // pose returns null when either the baked geometry or the posable model is missing, and
        // that null becomes false here so nothing is drawn.
        val baked = pose(model, entity, state, animation, ageInTicks) ?: return false
        baked.method_22699(poseStack, bufferFor(buffer, texture, emissive, translucent), packedLight, class_4608.field_21444, -1)
        return true
    }

    /**Poses a Bedrock model without drawing it.*/
    fun pose(
        model: class_2960,
        entity: class_1297? = null,
        state: BedrockCosmeticState? = null,
        animation: String? = null,
        ageInTicks: Float = 0f
    ): class_630? {
        // Both lookups must succeed: a model with geometry but no posable counterpart is treated
        // as missing.
        val baked = BedrockModels.bakedOf(model) ?: return null
        val posableModel = BedrockModels.posableOf(model) ?: return null
        // A new RenderContext and setDefault run on every call, so any animation below starts from
        // the default pose.
        posableModel.context = RenderContext()
        posableModel.setDefault()
        // An animation runs only when both a name and a state are given. An unknown name makes get
        // return null, which leaves the default pose.
        if (animation != null && state != null) {
            // The wearer is overwritten on every animated pose and may be set to null.
            state.wearer = entity
            BedrockAnimations.get(animation)?.run(
                posableModel, state, state.animationSeconds,
                0f, 0f, ageInTicks, 1f
            )
        }

        return baked
    }

    /**Draws a model pose produced by [pose].*/
    fun renderPosed(
        baked: class_630,
        texture: class_2960,
        poseStack: class_4587,
        buffer: class_4597,
        packedLight: Int,
        emissive: Boolean = false,
        translucent: Boolean = false
    ) {
        baked.method_22699(poseStack, bufferFor(buffer, texture, emissive, translucent), packedLight, class_4608.field_21444, -1)
    }

    /** Picks a buffer for the requested emissive and translucent modes. */
    private fun bufferFor(
        buffer: class_4597,
        texture: class_2960,
        emissive: Boolean,
        translucent: Boolean
    ): class_4588 {
        // With neither flag set, the plain texture render type is used.
        if (!emissive && !translucent) return buffer.getBuffer(class_1921.method_23576(texture))

        val type: class_1921
        // Translucent without emissive uses a stock render type. Any emissive request builds a
        // custom type that carries the translucent flag: for example, emissive=true and
        // translucent=false calls createRenderType(name, texture, true, false).
        if (!emissive) type = class_1921.method_23580(texture)
        else type = createRenderType("journeyclient_bedrock_cosmetic", texture, true, translucent)

        return buffer.getBuffer(type)
    }
}
