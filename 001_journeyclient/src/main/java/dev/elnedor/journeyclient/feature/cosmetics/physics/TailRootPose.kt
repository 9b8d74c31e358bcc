/*
 * Drives a tail root's lift and yaw from four looping per-state clips that crossfade over time.
 * Each update picks a target state from the frame's crouch and sprint flags and the planar speed.
 * It eases every state's weight toward 1 for the target and 0 for the rest, then sums the weighted
 * clip samples into lift and yaw. earRotation reuses the same weights and the time stored by that
 * update, so the ears follow the tail's blend and clock; update must therefore run before
 * earRotation each frame.
 */
package dev.elnedor.journeyclient.feature.cosmetics.physics

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot

/**
 * The animation loop that drives the tail pivot.
 *
 * - each [State] has a small looping clip, sampled from the tables below;
 * - per-state weights crossfade toward the current state so state changes ramp
 *   instead of popping.
 *
 * Pure simulation state, driven by [update] with the frame time and then read
 * by [lift]/[yaw].
 */
class TailRootPose {

    /** The four tail-pose states that crossfade with one another. */
    enum class State { IDLE, WALK, SPRINT, CROUCH }

    /** Blend weight per [State]; [State.IDLE] starts fully weighted so the first frame isn't blank. */
    private val weight = DoubleArray(State.entries.size) { if (it == State.IDLE.ordinal) 1.0 else 0.0 }

    /** Animation time of the last [update], so [earRotation] samples the same clock. */
    private var lastTime = 0.0

    /** Current root lift angle in degrees. Tracks the blended loop each frame. */
    var lift: Double = 0.0
        private set

    /** Current root yaw in degrees. Tracks the blended loop each frame. */
    var yaw: Double = 0.0
        private set

    /** The state currently blended toward; the others fade out. */
    var state: State = State.IDLE
        private set

    /** Snap back to fully idle. */
    fun reset() {
        // Only the weights and state are restored; lift, yaw and lastTime keep their values until
        // the next update.
        weight.fill(0.0)
        weight[State.IDLE.ordinal] = 1.0
        state = State.IDLE
    }

    /**
     * Advance the animation by [dt] seconds, against the rig [frame] and planar
     * [planarSpeed]. Recompute the [lift] / [yaw] the tail root should hold this
     * frame.
     */
    fun update(frame: TailPhysicsSim.Frame, planarSpeed: Double, dt: Double) {
        // The branches are checked in order, so crouching beats sprinting, and sprinting beats
        // walking; sprint also needs planar speed above 0.5, otherwise the walk or idle test
        // decides.
        state = when {
            frame.crouching -> State.CROUCH
            frame.sprinting && planarSpeed > 0.5 -> State.SPRINT
            planarSpeed > TailPhysicsParams.POSE_WALK_SPEED -> State.WALK
            else -> State.IDLE
        }
        // Exponential smoothing factor, so the blend speed depends on elapsed time rather than on
        // frame count; for example, if POSE_BLEND_RATE * dt were ln 2, k would be 0.5 and each
        // weight would close half its gap this frame.
        val k = 1.0 - exp(-TailPhysicsParams.POSE_BLEND_RATE * dt)
        for (s in State.entries) {
            val goal = if (s == state) 1.0 else 0.0
            // Exactly one goal is 1, so a weight sum of 1 stays 1 after this step: the new sum is
            // sum + (1 - sum) * k.
            weight[s.ordinal] += (goal - weight[s.ordinal]) * k
        }
        // Sample the state clips and blend by weight, then add the fixed lift offset.
        val t = frame.time
        lastTime = t
        val (l, y) = State.entries.fold(0.0 to 0.0) { (sl, sy), s ->
            val w = weight[s.ordinal]
            // Weights under 1e-4 are skipped to save the clip sample, so the summed pose can sit
            // slightly below the full blend.
            if (w < 1e-4) sl to sy else {
                val (pl, py) = pose(s, t)
                sl + pl * w to sy + py * w
            }
        }
        lift = l + TailPhysicsParams.POSE_LIFT_OFFSET
        yaw = y
    }

    /** Loop-relative `(liftDeg, yawDeg)` for one state [s] at animation time [t]. */
    private fun pose(s: State, t: Double): Pair<Double, Double> = when (s) {
        // Idle holds a fixed lift and sways yaw on a 2 s cosine period.
        State.IDLE -> TailPhysicsParams.POSE_IDLE_LIFT to
            (-TailPhysicsParams.POSE_IDLE_YAW * cos(2 * PI * t / 2.0))
        // Walk lift swings between 1.0 and 22.5 degrees on a 0.5 s period, and yaw swings ±8.5
        // degrees on a 1 s period.
        State.WALK -> (11.75 + 10.75 * cos(2 * PI * t / 0.5)) to
            (-8.5 * cos(2 * PI * t / 1.0))
        // Sprint lift swings between -20 and 15 degrees on a 0.375 s period with no yaw.
        State.SPRINT -> (-2.5 + 17.5 * cos(2 * PI * t / 0.375)) to 0.0
        // Crouch holds lift at 26.6 degrees, and yaw swings ±22 degrees on a 2 s period.
        State.CROUCH -> 26.6 to (-22.0 * cos(2 * PI * t / 2.0))
    }

    /**
     * Blend the per-state ear rotations at the animation time of the last
     * [update] into [out] (`[x, y, z]` degrees) — mirroring [pose] but for the
     * ear loops. Returns [out] for chaining.
     *
     * With [mirror] set, the y and z rotations flip sign for the opposite ear.
     */
    fun earRotation(out: DoubleArray, mirror: Boolean): DoubleArray {
        // Before the first update this is 0, so the ears sample every clip at its start.
        val t = lastTime
        var x = 0.0
        var y = 0.0
        var z = 0.0
        for (s in State.entries) {
            val w = weight[s.ordinal]
            if (w < 1e-4) continue
            val (ex, ey, ez) = earPose(s, t)
            x += ex * w
            y += ey * w
            z += ez * w
        }
        // The gain scales the blended result once, after the weighted sum, instead of inside each
        // clip.
        val g = TailPhysicsParams.EAR_POSE_GAIN
        out[0] = x * g
        out[1] = (if (mirror) -y else y) * g
        out[2] = (if (mirror) -z else z) * g
        return out
    }

    /** Loop-relative `(x, y, z)` degrees for one state [s] at ear clock [t]. */
    private fun earPose(s: State, t: Double): Triple<Double, Double, Double> = when (s) {
        // Idle: small z-roll on a 2 s loop.
        State.IDLE -> {
            // cos(PI * t) has a 2 s period, so the roll runs from 0 down to -2.5 degrees and back.
            Triple(0.0, 0.0, -1.25 - 1.25 * cos(PI * t))
        }
        // Walk: scaled by a 0→1→0 wave.
        State.WALK -> {
            val f = (1 - cos(2 * PI * t / 0.5)) / 2 // 0→1→0 across the 0.5 s period
            Triple(4.81 * f, 1.7 * f, 1.03 * f)
        }
        // Sprint: the fastest loop (0.375 s).
        State.SPRINT -> {
            val f = (1 - cos(2 * PI * t / 0.375)) / 2
            // Interpolates between two fixed poses: f = 0 gives (18.98, -17.37, 2.46) and f = 1
            // gives (28.51, -14.22, 1.75).
            Triple(18.98 + (28.51 - 18.98) * f, -17.37 + (-14.22 - -17.37) * f, 2.46 + (1.75 - 2.46) * f)
        }
        // Crouch: a fixed, strongly rolled pose scaled by the crouch gain.
        State.CROUCH -> {
            val g = TailPhysicsParams.EAR_CROUCH_GAIN
            // Only the z roll moves, by ±1.25 degrees around -19.18, before the gain is applied.
            Triple(20.8 * g, -58.75 * g, (-19.18 - 1.25 * cos(PI * t)) * g)
        }
    }

    /**
     * Uses hypot so the speed comes from both horizontal components, for example (3, 4) gives 5.
     */
    companion object {
        /** Planar ground speed from horizontal velocity components. */
        fun planarSpeed(vx: Double, vz: Double): Double = hypot(vx, vz)
    }
}
