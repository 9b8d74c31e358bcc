/*
 * Stand-in for Cobblemon's BedrockAnimation: per-bone position, rotation and scale timelines
 * parsed from a Bedrock .animation.json, applied to a PosableModel's registered parts at a time.
 */
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.client.model.geom.ModelPart
import org.joml.Vector3d

class BedrockAnimation(
    val shouldLoop: Boolean,
    val animationLength: Double,
    val effects: List<BedrockEffect>,
    val boneTimelines: Map<String, BedrockBoneTimeline>,
) {
    var name: String = ""

    /** Evaluates every channel at two seconds; throws when an expression or key is invalid. */
    fun checkForErrors() {
        val runtime = MoLangRuntime()
        setQueries(runtime, 2.0, 0F, 0F, 0F)
        for ((bone, timeline) in boneTimelines) {
            for ((channel, value) in timeline.channels()) {
                if (value.isEmpty) continue
                try {
                    value.resolve(2.0, runtime)
                } catch (e: Exception) {
                    throw IllegalStateException("Animation '$name', bone '$bone', $channel: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Adds this animation's pose at [animationSeconds] to the model's parts, scaled by
     * [intensity]. Returns false (and changes nothing) once a non-looping animation has ended.
     */
    fun run(
        model: PosableModel,
        state: PosableState?,
        animationSeconds: Float,
        limbSwing: Float,
        limbSwingAmount: Float,
        ageInTicks: Float,
        intensity: Float,
    ): Boolean {
        var time = animationSeconds.toDouble()
        if (shouldLoop) {
            time %= animationLength
        } else if (animationLength > 0 && time > animationLength) {
            return false
        }

        val runtime = state?.runtime ?: MoLangRuntime()
        setQueries(runtime, time, limbSwing, limbSwingAmount, ageInTicks)

        for ((boneName, timeline) in boneTimelines) {
            val part = (if (boneName == ROOT_PART) model.rootPart as? ModelPart else model.relevantPartsByName[boneName])
                ?: continue
            if (!timeline.position.isEmpty) {
                val p = timeline.position.resolve(time, runtime)
                part.x += (p.x * intensity).toFloat()
                part.y += (-p.y * intensity).toFloat()
                part.z += (p.z * intensity).toFloat()
            }
            if (!timeline.rotation.isEmpty) {
                val r = timeline.rotation.resolve(time, runtime)
                part.xRot += (Math.toRadians(r.x) * intensity).toFloat()
                part.yRot += (Math.toRadians(r.y) * intensity).toFloat()
                part.zRot += (Math.toRadians(r.z) * intensity).toFloat()
            }
            if (!timeline.scale.isEmpty) {
                val s = timeline.scale.resolve(time, runtime)
                if (s.x == 0.0 && s.y == 0.0 && s.z == 0.0 && intensity >= 0.5F) {
                    part.xScale = 0F
                    part.yScale = 0F
                    part.zScale = 0F
                } else {
                    part.xScale *= (1 - (1 - s.x) * intensity).toFloat()
                    part.yScale *= (1 - (1 - s.y) * intensity).toFloat()
                    part.zScale *= (1 - (1 - s.z) * intensity).toFloat()
                }
            }
        }
        return true
    }

    private fun setQueries(runtime: MoLangRuntime, time: Double, limbSwing: Float, limbSwingAmount: Float, ageInTicks: Float) {
        runtime.queries["anim_time"] = time
        runtime.queries["limb_swing"] = limbSwing.toDouble()
        runtime.queries["limb_swing_amount"] = limbSwingAmount.toDouble()
        runtime.queries["age_in_ticks"] = ageInTicks.toDouble()
        runtime.queries["life_time"] = ageInTicks / 20.0
    }

    override fun toString() = "BedrockAnimation($name, loop=$shouldLoop, length=$animationLength, bones=${boneTimelines.keys})"

    companion object {
        /** The bone name that addresses the model's root part. */
        const val ROOT_PART = "root_part"
    }
}

/** A sound, particle or instruction effect at a time; parsed, not played. */
class BedrockEffect(val type: String, val seconds: Double, val data: String)

class BedrockBoneTimeline(
    val position: BedrockBoneValue,
    val rotation: BedrockBoneValue,
    val scale: BedrockBoneValue,
) {
    fun channels(): List<Pair<String, BedrockBoneValue>> =
        listOf("position" to position, "rotation" to rotation, "scale" to scale)
}

/** A channel: x, y, z as a function of time. */
interface BedrockBoneValue {
    val isEmpty: Boolean

    fun resolve(time: Double, runtime: MoLangRuntime): Vector3d
}

object EmptyBoneValue : BedrockBoneValue {
    override val isEmpty = true

    override fun resolve(time: Double, runtime: MoLangRuntime) = Vector3d()
}

/** Three numbers or expressions, the same at every time. */
class MoLangVector(val x: MoLangValue, val y: MoLangValue, val z: MoLangValue) : BedrockBoneValue {
    override val isEmpty = false

    override fun resolve(time: Double, runtime: MoLangRuntime) =
        Vector3d(x.evaluate(runtime), y.evaluate(runtime), z.evaluate(runtime))

    override fun toString() = "[$x, $y, $z]"
}

enum class InterpolationType { LINEAR, CATMULLROM, STEP }

class BedrockKeyFrame(
    val time: Double,
    val pre: MoLangVector,
    val post: MoLangVector,
    val interpolation: InterpolationType,
)

/** Keyframes sorted by time, interpolated linearly or with Catmull-Rom. */
class BedrockKeyFrameBoneValue(frames: Collection<BedrockKeyFrame>) : BedrockBoneValue {
    val frames = java.util.TreeMap<Double, BedrockKeyFrame>().apply { frames.forEach { put(it.time, it) } }

    override val isEmpty get() = frames.isEmpty()

    override fun resolve(time: Double, runtime: MoLangRuntime): Vector3d {
        val after = frames.higherEntry(time)?.value
        val before = (if (after != null) frames.lowerEntry(after.time) else frames.lastEntry())?.value
        return when {
            before != null && after != null -> {
                val t = (time - before.time) / (after.time - before.time)
                val from = before.post.resolve(time, runtime)
                val to = after.pre.resolve(time, runtime)
                if (before.interpolation == InterpolationType.CATMULLROM || after.interpolation == InterpolationType.CATMULLROM) {
                    val p0 = (frames.lowerEntry(before.time)?.value?.post ?: before.post).resolve(time, runtime)
                    val p3 = (frames.higherEntry(after.time)?.value?.pre ?: after.pre).resolve(time, runtime)
                    Vector3d(
                        catmullRom(t, p0.x, from.x, to.x, p3.x),
                        catmullRom(t, p0.y, from.y, to.y, p3.y),
                        catmullRom(t, p0.z, from.z, to.z, p3.z),
                    )
                } else if (before.interpolation == InterpolationType.STEP) {
                    from
                } else {
                    from.lerp(to, t)
                }
            }
            before != null -> before.post.resolve(time, runtime)
            after != null -> after.pre.resolve(time, runtime)
            else -> Vector3d()
        }
    }

    companion object {
        fun catmullRom(t: Double, p0: Double, p1: Double, p2: Double, p3: Double): Double =
            0.5 * (2 * p1 + (-p0 + p2) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t + (-p0 + 3 * p1 - 3 * p2 + p3) * t * t * t)
    }
}
