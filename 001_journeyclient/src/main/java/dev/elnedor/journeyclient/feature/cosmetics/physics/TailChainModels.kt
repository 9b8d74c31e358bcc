/*
 * Builds and caches tail-physics chains from Bedrock cosmetic models. get reuses a cached result
 * while the same posable instance is current, and otherwise runs extract. extract poses the model,
 * optionally with an animation at time zero, and follows each cube-bearing child of the root bone
 * down one descendant per level. Bones with no offset from their parent merge into one joint. The
 * cache, failure set and pose state are shared singleton state that invalidate resets.
 */
package dev.elnedor.journeyclient.feature.cosmetics.physics

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext

import dev.elnedor.journeyclient.core.resource.logger
import dev.elnedor.journeyclient.feature.cosmetics.bedrock.BedrockAnimations
import dev.elnedor.journeyclient.feature.cosmetics.bedrock.BedrockCosmeticState
import dev.elnedor.journeyclient.feature.cosmetics.bedrock.BedrockModels

import net.minecraft.client.model.geom.ModelPart
import net.minecraft.resources.Identifier

import org.joml.Quaternionf
import org.joml.Vector3f

import kotlin.math.abs
import kotlin.math.min

object TailChainModels {
    private const val LOCATOR_PREFIX = "internal_locator__"

    private class Entry(val posable: PosableModel, val model: TailChainModel)

    /**
     * Each entry keeps the posable it was built from, so a reload that yields a new posable
     * instance forces a rebuild.
     */
    private val cache = HashMap<Identifier, Entry>()
    private val poseState = BedrockCosmeticState()
    /**
     * Holds models whose extraction returned null or threw; get skips them until invalidate, so
     * each failure is logged once.
     */
    private val failed = HashSet<Identifier>()

    fun get(model: Identifier, animation: String?, rootBone: String): TailChainModel? {
        val posable = BedrockModels.posableOf(model) ?: return null
        val cached = cache[model]
        // Identity comparison, so an equal but newly loaded posable still counts as stale.
        if (cached != null && cached.posable === posable) return cached.model
        cache.remove(model)
        if (model in failed) return null

        val built = try {
            extract(posable, animation, rootBone)
        } catch (e: Exception) {
            logger.error("Failed to extract physics chains from {}; rendering it without physics", model, e)
            null
        }
        // A thrown exception and a null result both mark the model failed.
        if (built == null) failed += model else cache[model] = Entry(posable, built)
        return built
    }

    fun invalidate() {
        cache.clear()
        failed.clear()
    }

    internal fun extract(posable: PosableModel, animation: String?, rootBone: String): TailChainModel? {
        val origin = posable.relevantPartsByName[rootBone]
        if (origin == null) {
            logger.warn(
                "Physics cosmetic model has no '{}' bone (bones: {})",
                rootBone,
                posable.relevantPartsByName.keys.take(12),
            )
            return null
        }

        // A fresh context and default pose make the bone transforms read below independent of the
        // model's last render.
        posable.context = RenderContext()
        posable.setDefault()

        try {
            if (animation != null) {
                // Sampling at time zero makes the rest rotations come from the animated pose
                // rather than the bind pose.
                BedrockAnimations.get(animation)?.run(posable, poseState, 0F, 0F, 0F, 0F, 1F)
            }

            val chains = origin.children.entries
                .filter { (name, bone) -> isChainBone(name) && hasCubesDeep(bone) }
                .mapNotNull { (name, bone) -> buildChain(name, bone) }

            return if (chains.isEmpty()) null else TailChainModel(origin, chains)
        } finally {
            // Runs even if chain building throws, so the posable is never left in the sampled
            // pose.
            posable.setDefault()
        }
    }

    /**
     * Locators and bones named with % never become chain links; % children give their cubes to
     * their parent through ownCubes.
     */
    private fun isChainBone(name: String) =
        !name.startsWith(LOCATOR_PREFIX) && !name.startsWith("%")

    private fun hasCubesDeep(part: ModelPart): Boolean =
        ownCubes(part).isNotEmpty() ||
            part.children.any { (name, child) -> isChainBone(name) && hasCubesDeep(child) }

    private fun ownCubes(part: ModelPart): List<ModelPart.Cube> =
        part.cubes + part.children.filterKeys { it.startsWith("%") }.values.flatMap { it.cubes }

    private fun buildChain(name: String, first: ModelPart): TailChain? {
        val joints = ArrayList<TailJoint>()
        var group = mutableListOf(first)
        // Bone positions are in pixels, so a child at (0, 0, 4) gets offset (0, 0, 0.25) in
        // blocks.
        var groupOffset = Vector3f(first.x, first.y, first.z).div(16F)
        var cursor = first

        while (true) {
            // Only the first qualifying child is followed, so a branching bone continues down one
            // branch.
            val next = cursor.children.entries
                .firstOrNull { (cname, child) -> isChainBone(cname) && hasCubesDeep(child) }
                ?.value
                ?: break

            // A child whose pivot sits on its parent's joins the current group, since it cannot
            // swing separately.
            if (abs(next.x) + abs(next.y) + abs(next.z) < 1e-4F) {
                group.add(next)
            } else {
                joints.add(makeJoint(group, groupOffset))
                group = mutableListOf(next)
                groupOffset = Vector3f(next.x, next.y, next.z).div(16F)
            }
            cursor = next
        }

        joints.add(makeJoint(group, groupOffset))
        if (joints.isEmpty()) return null

        // The tip comes from the last group, so it is relative to the final joint; with neither
        // marker nor cubes the chain is dropped.
        val tip = tipFromMarker(group) ?: tipFromCubes(group) ?: return null

        assignHinges(joints, tip)

        return TailChain(name, joints, tip, joints.last().radius)
    }

    /**
     * Gives every joint after the first a fixed hinge axis from its own geometry: the cross
     * product of the pane's face normal and the direction towards the next joint (or the tip).
     * Joints that aren't pane-shaped, or whose axis would be degenerate, get no fixed axis.
     */
    private fun assignHinges(joints: List<TailJoint>, tip: Vector3f) {
        // Starting at 1 leaves the root joint without a fixed axis.
        for (i in 1 until joints.size) {
            val normal = paneNormal(joints[i].parts) ?: continue
            val swing = Vector3f(if (i + 1 < joints.size) joints[i + 1].offset else tip).normalize()
            val axis = normal.cross(swing)
            // A swing parallel to the face normal gives a near-zero cross product.
            if (axis.lengthSquared() < 1e-6F) continue
            joints[i].hingeAxis = axis.normalize()
        }
    }

    /** The pane's face normal (the axis along which all its cubes are flat), or null if this joint isn't card-shaped. */
    private fun paneNormal(parts: List<ModelPart>): Vector3f? {
        val cubes = parts.flatMap { ownCubes(it) }
        if (cubes.isEmpty()) return null
        val flat = 1e-3F
        // X, Y, Z are checked in order, so cubes flat in several axes report the first.
        return when {
            cubes.all { it.maxX - it.minX < flat } -> Vector3f(1F, 0F, 0F)
            cubes.all { it.maxY - it.minY < flat } -> Vector3f(0F, 1F, 0F)
            cubes.all { it.maxZ - it.minZ < flat } -> Vector3f(0F, 0F, 1F)
            else -> null
        }
    }

    private fun makeJoint(group: List<ModelPart>, offset: Vector3f): TailJoint {
        val rotation = Quaternionf()
        for (part in group) {
            rotation.mul(Quaternionf().rotationZYX(part.zRot, part.yRot, part.xRot))
        }
        var radius = 0f
        for (cube in group.flatMap { ownCubes(it) }) {
            // Half the thinner of X and Y extents in blocks, e.g. a 2 by 4 pixel cube gives
            // 0.0625; the joint keeps the smallest.
            val r = min(cube.maxX - cube.minX, cube.maxY - cube.minY) / 2f / 16f
            radius = if (radius == 0f) r else min(radius, r)
        }
        return TailJoint(group, offset, rotation, radius)
    }

    private fun tipFromMarker(group: List<ModelPart>): Vector3f? {
        for (part in group.asReversed()) {
            // Later bones in the group are searched first for a cubeless chain bone or a locator
            // ending in tip with non-zero offset.
            val tip = part.children.entries.firstOrNull { (cname, child) ->
                (isChainBone(cname) && !hasCubesDeep(child) ||
                    cname.startsWith(LOCATOR_PREFIX) && cname.endsWith("tip")) &&
                    abs(child.x) + abs(child.y) + abs(child.z) > 1e-4F
            }?.value ?: continue
            return Vector3f(tip.x, tip.y, tip.z).div(16F)
        }
        return null
    }

    private fun tipFromCubes(group: List<ModelPart>): Vector3f? {
        // Takes the centre of the far face of the cube reaching furthest along Z, counting only
        // the bones' own cubes and those of their percent-prefixed children.
        val far = group.flatMap { ownCubes(it) }.maxByOrNull { it.maxZ } ?: return null
        return Vector3f((far.minX + far.maxX) / 2F, (far.minY + far.maxY) / 2F, far.maxZ).div(16F)
    }
}
