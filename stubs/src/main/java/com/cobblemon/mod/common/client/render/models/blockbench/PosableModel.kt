/*
 * Stand-in for Cobblemon's PosableModel: a model tree whose named parts are registered so that
 * animations can address them, each with a snapshot of its default pose that setDefault restores.
 */
package com.cobblemon.mod.common.client.render.models.blockbench

import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import net.minecraft.client.model.geom.ModelPart

open class PosableModel(open val rootPart: Bone) {
    lateinit var context: RenderContext

    /** Registered parts by bone name; a later registration of the same name replaces the entry. */
    val relevantPartsByName: MutableMap<String, ModelPart> = mutableMapOf()

    /** Default pose of every registered part (also those whose name was later reused). */
    val relevantParts: MutableList<DefaultPose> = mutableListOf()

    /** A part's pose as registered. */
    class DefaultPose(val part: ModelPart) {
        private val x = part.x
        private val y = part.y
        private val z = part.z
        private val xRot = part.xRot
        private val yRot = part.yRot
        private val zRot = part.zRot
        private val xScale = part.xScale
        private val yScale = part.yScale
        private val zScale = part.zScale
        private val visible = part.visible

        fun apply() {
            part.x = x
            part.y = y
            part.z = z
            part.xRot = xRot
            part.yRot = yRot
            part.zRot = zRot
            part.xScale = xScale
            part.yScale = yScale
            part.zScale = zScale
            part.visible = visible
        }
    }

    /** Registers [bone] as [name] and every descendant under its own child name. */
    fun registerPartAndAllNamedChildren(name: String, bone: Bone) {
        if (bone is ModelPart) {
            registerPart(name, bone)
            registerChildren(bone)
        }
    }

    private fun registerChildren(part: ModelPart) {
        for ((childName, child) in part.children) {
            registerPart(childName, child)
            registerChildren(child)
        }
    }

    private fun registerPart(name: String, part: ModelPart) {
        relevantPartsByName[name] = part
        relevantParts += DefaultPose(part)
    }

    fun getPart(name: String): ModelPart? = relevantPartsByName[name]

    /** Puts every registered part back to its registered pose. */
    fun setDefault() {
        relevantParts.forEach { it.apply() }
    }
}
