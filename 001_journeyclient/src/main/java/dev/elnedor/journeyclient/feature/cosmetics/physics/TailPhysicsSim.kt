/*
 * Simulates each tail chain as a pinned root plus one tracking mass per segment, then turns the
 * masses into segment orientations and node positions that writePose hands to the model parts.
 * update compares the new Frame with the stored previous one and either lays the chains out at
 * rest or takes one tick-scaled step. The step runs self-collision on last frame's masses, then
 * walks each chain from root to tip. Each segment's mass feels inertia, drag, a spring toward the
 * rest direction and gravity, is held at bone length from its base, collides, and then sets that
 * segment's orientation under a hinge constraint. update or poseStatic must run before writePose.
 * All scratch vectors and quaternions are shared fields, so calls must not overlap.
 */
package dev.elnedor.journeyclient.feature.cosmetics.physics

import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import org.joml.Quaternionf
import org.joml.Quaternionfc
import org.joml.Vector3d
import org.joml.Vector3f
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The tail-chain simulation: a pinned root drags a tracking mass per segment, kept at the
 * segment's length from its base, so segments can't shrink or stretch. Each segment's orientation
 * follows its mass, bent only in the allowed directions.
 */
class TailPhysicsSim(val model: TailChainModel, val profile: TailProfile = TailProfile.TAILS) {

    /**
     * Holds the state of one chain. Arrays sized nodeCount - 1 are per segment, so entry i - 1
     * belongs to node i. resetToRest reads radius[1], so a chain needs at least two nodes.
     */
    class TailState(nodeCount: Int) {
        val pos = Array(nodeCount) { Vector3d() }
        val mass = Array(nodeCount - 1) { Vector3d() }      // tracking masses between joints
        val vel = Array(nodeCount - 1) { Vector3d() }       // per-mass displacement of the last step (for inertia)
        val orient = Array(nodeCount - 1) { Quaternionf() } // world orientation per segment
        val radius = DoubleArray(nodeCount)                 // collision radius per node
    }

    /**
     * One frame of input handed to [update]/[poseStatic] -- a bundled snapshot of what the sim
     * needs to advance a tail. [bodyScale] is the owner body's relative scale; [scale] is the
     * tail's world-unit factor used for bind offsets and collision radii; [time] is in seconds.
     */
    class Frame(
        val level: Level?,
        val player: Player?,
        val bodyOrigin: Vector3d, // owner foot/block position (world space)
        val bodyRot: Quaternionf, // owner body/block orientation
        val bodyScale: Float,     // owner body's relative scale
        /** Tail's uniform world-unit factor. Scales the attach offsets, node offsets and
         *  collision radii. */
        val scale: Float,
        val attach: Vector3d,     // final tail root, world space
        val time: Double,         // seconds
        val sprinting: Boolean = false,
        val crouching: Boolean = false,
    ) {
        /**
         * The conjugate is the inverse only when bodyRot has unit length. It is computed once for
         * each Frame.
         */
        val bodyRotInverse: Quaternionf = Quaternionf(bodyRot).conjugate()
    }

    /**
     * Index-aligned with model.chains, so the same c indexes both.
     */
    val tails = model.chains.map { TailState(it.nodeCount) }

    /** Whole-tail root swing; updated in [update] and [poseStatic]. */
    val rootPose = TailRootPose()

    /** System clock of the last [update] or [poseStatic] call. */
    var lastSeenNanos: Long = System.nanoTime()
        private set
    /** Body rotation at the last update. */
    val lastBodyRot: Quaternionf = Quaternionf()
    /**
     * beginFrame is called on every stepped frame before step issues its collide calls.
     */
    private val collision = TailCollision()
    /**
     * NaN means there is no previous frame, which forces the first update to reset.
     */
    private var lastTime = Double.NaN
    /** Tick count applied on the last [step]. Stored mass displacements are divided by it (and
     *  the speed scale) to turn them back into a velocity on the next step. */
    private var lastDtTicks = 1.0
    /**
     * Compared by identity, so a new Level instance resets the tails even if it represents the
     * same world.
     */
    private var lastLevel: Level? = null
    /**
     * Previous attach point, used for the teleport-distance test. lastOrigin feeds the
     * planar-speed estimate.
     */
    private val lastAnchor = Vector3d()
    private val lastOrigin = Vector3d()

    /** Authored root-bone aim per chain (yaw/pitch in the root bone's space, degrees), so the tail
     *  keeps its off-axis orientation when pinned to the dynamic body frame. */
    private val rootYaw = DoubleArray(model.chains.size)
    private val rootPitch = DoubleArray(model.chains.size)
    /**
     * Gets each chain's rest aim by rotating +Z with joint 0's rest rotation. For example, d =
     * (1,0,0) gives yaw 90 and pitch 0, and d = (0,-1,0) gives pitch +90, so a downward aim counts
     * as positive pitch. The clamp keeps float rounding out of asin's domain.
     */
    init {
        val d = Vector3f()
        for ((k, chain) in model.chains.withIndex()) {
            // Which way the first segment points at rest.
            chain.joints[0].restRotation.transform(d.set(0f, 0f, 1f))
            rootYaw[k] = Math.toDegrees(atan2(d.x.toDouble(), d.z.toDouble()))
            rootPitch[k] = Math.toDegrees(asin((-d.y.toDouble()).coerceIn(-1.0, 1.0)))
        }
        // Pitches are kept relative to the first chain; only differences become fan.
        val reference = rootPitch[0]
        // After this, chain 0's pitch is 0. For example, chains authored at 10 and 25 degrees
        // become 0 and 15.
        for (k in rootPitch.indices) rootPitch[k] -= reference
    }

    // Step scratch (allocated once, reused every frame).
    private val frameO = Quaternionf()
    /**
     * rootFrame returns this object itself, so callers copy it into frameO before calling
     * rootFrame again.
     */
    private val rootQ = Quaternionf()   // dynamic body frame for the root
    private val tmpQ = Quaternionf()
    private val delta = Quaternionf()
    private val tmpF = Vector3f()
    private val forward = Vector3d()
    private val v = Vector3d()
    private val dir = Vector3d()
    private val local = Vector3f()
    private val restDir = Vector3f()
    private val restQ = Quaternionf()
    private val hingeF = Vector3f()
    private val earRot = DoubleArray(3) // filled by [TailRootPose.earRotation]
    // Chain names carrying "left" get a mirrored ear rotation so a paired set spreads apart.
    private val mirrored = BooleanArray(model.chains.size) { model.chains[it].name.contains("left", true) }

    /** Advance one frame: reset on (re)spawn/teleport/gap, otherwise take one clamped step. */
    fun update(frame: Frame) {
        // Stamped on every call, even one that neither resets nor steps.
        lastSeenNanos = System.nanoTime()
        // A reset happens on the first call, a level change, time going backwards, a gap longer
        // than the reset window, or an attach jump farther than the teleport distance.
        val reset = lastTime.isNaN() || frame.level !== lastLevel ||
            frame.time < lastTime ||
            frame.time - lastTime > TailPhysicsParams.RESET_AFTER_SECONDS ||
            frame.attach.distance(lastAnchor) > TailPhysicsParams.RESET_TELEPORT_DISTANCE
        val dt = if (reset) 0.0 else frame.time - lastTime

        // Measure owner motion for this frame (drives the root swing) from real elapsed seconds.
        val planarSpeed = if (reset || dt <= 0.0) 0.0 else
            TailRootPose.planarSpeed((frame.bodyOrigin.x - lastOrigin.x) / dt, (frame.bodyOrigin.z - lastOrigin.z) / dt)

        // When dt is exactly 0 (the same time arrives twice), nothing moves, but the bookkeeping
        // below still runs.
        if (reset) {
            rootPose.reset()
            rootPose.update(frame, 0.0, 1.0) // seed so the first stepped frame isn't lagged
            resetToRest(frame)
        } else if (dt > 0) {
            rootPose.update(frame, planarSpeed, dt)
            collision.beginFrame(frame)
            // One step over the elapsed time in ticks, capped for a hitch.
            val ticks = (dt * 20.0).coerceAtMost(TailPhysicsParams.MAX_FRAME_TICKS)
            step(frame, ticks)
            lastDtTicks = ticks // cache the tick count actually applied, for the next frame's velocity conversion
        }

        // Runs on every path, so the next frame always measures against this one.
        lastTime = frame.time
        lastLevel = frame.level
        lastAnchor.set(frame.attach)
        lastOrigin.set(frame.bodyOrigin)
        lastBodyRot.set(frame.bodyRot)
    }

    /** Apply the static (motionless) rest pose for the current frame, without stepping. */
    fun poseStatic(frame: Frame) {
        // Leaves lastLevel, lastAnchor and lastOrigin untouched. The following update still resets
        // because lastTime becomes NaN.
        rootPose.reset()
        rootPose.update(frame, 0.0, 1.0) // zero planar speed
        resetToRest(frame)
        lastBodyRot.set(frame.bodyRot)
        lastTime = Double.NaN // forces a full reset on the next real-motion frame
    }

    /** [dynamic body frame] with the root swing applied (drives orient[0] -> all nodes).
     *  On the head the body frame gets the ear rotation and then bone 0's authored rest rotation.
     *  Elsewhere it folds in the authored root yaw (spread) and relative pitch (fan) plus the
     *  root pose's yaw and lift. */
    private fun rootFrame(c: Int, frame: Frame): Quaternionf {
        val p = TailPhysicsParams
        if (profile.onHead) {
            // earRot[2], earRot[1], earRot[0] → intrinsic Z·Y·X rotation.
            rootPose.earRotation(earRot, mirrored[c])
            // The product is bodyRot * ear rotation * joint 0 rest rotation, so this path applies
            // joint 0's authored aim directly.
            return rootQ.set(frame.bodyRot).mul(
                tmpQ.rotationZYX(
                    Math.toRadians(earRot[2]).toFloat(),
                    Math.toRadians(earRot[1]).toFloat(),
                    Math.toRadians(earRot[0]).toFloat(),
                )
            ).mul(model.chains[c].joints[0].restRotation)
        }
        // Bottom-pivot swing: rotateX = lift, rotateY = yaw.
        val yaw = Math.toRadians(rootYaw[c] * p.POSE_SPREAD + rootPose.yaw).toFloat()
        val lift = Math.toRadians(rootPose.lift + rootPitch[c] * p.POSE_PITCH_FAN).toFloat()
        return rootQ.set(frame.bodyRot).rotateX(lift).rotateY(yaw)
    }

    /**
     * Lays every chain out straight in its curl-adjusted rest pose under the current root frame.
     * Masses are placed on the nodes and displacements are zeroed, so no inertia carries into the
     * next step.
     */
    private fun resetToRest(frame: Frame) {
        val s = frame.scale
        for ((c, chain) in model.chains.withIndex()) {
            val st = tails[c]
            frameO.set(rootFrame(c, frame)) // dynamic root frame, not the static bind
            pinRoot(chain, st, frame)
            val n = chain.nodeCount
            for (i in 1 until n) {
                restRotation(chain, i, restQ)
                st.orient[i - 1].set(frameO).mul(restQ)
                st.orient[i - 1].transform(tmpF.set(chain.offsetOf(i))).mul(s)
                st.pos[i].set(st.pos[i - 1]).add(tmpF.x.toDouble(), tmpF.y.toDouble(), tmpF.z.toDouble())
                st.mass[i - 1].set(st.pos[i])
                st.vel[i - 1].zero()
                // Scaled to world units with a floor of MIN_NODE_RADIUS, so tiny scales still
                // collide.
                st.radius[i] = maxOf(chain.radiusOf(i).toDouble() * s, TailPhysicsParams.MIN_NODE_RADIUS)
                frameO.set(st.orient[i - 1])
            }
            // The root node has no authored radius of its own and borrows the first segment's.
            st.radius[0] = st.radius[1]
        }
    }

    /** Rest rotation for node [i] relative to its parent segment: identity for the first segment,
     *  otherwise joint i-1's authored rest rotation, slerped from identity by [TailPhysicsParams.CURL]
     *  (1.0 = full authored pose, <= 0 = straight). */
    private fun restRotation(chain: TailChain, i: Int, out: Quaternionf): Quaternionf {
        // Segment 1 gets identity because rootFrame already carries joint 0's aim, so applying it
        // here would count it twice. With CURL 0.5 the rotation is halfway between straight and
        // authored.
        out.identity()
        if (i == 1) return out
        val curl = TailPhysicsParams.CURL.toFloat()
        if (curl <= 0f) return out
        val absolute = chain.joints[i - 1].restRotation
        return if (curl >= 1f) out.set(absolute) else out.slerp(absolute, curl)
    }

    private fun pinRoot(chain: TailChain, st: TailState, frame: Frame) {
        // Writes into the shared tmpF, so callers must not hold a value in tmpF across this call.
        frame.bodyRot.transform(tmpF.set(chain.joints[0].offset)).mul(frame.scale)
        st.pos[0].set(frame.attach).add(tmpF.x.toDouble(), tmpF.y.toDouble(), tmpF.z.toDouble())
    }

    private fun step(frame: Frame, dt: Double) { // dt in ticks
        val p = TailPhysicsParams
        val s = frame.scale
        // Pushes apart the masses left by the previous step before any chain advances.
        if (TailPhysicsParams.ENABLE_SELF_COLLISION) selfCollide()

        for ((c, chain) in model.chains.withIndex()) {
            val st = tails[c]
            val last = chain.nodeCount - 1
            pinRoot(chain, st, frame)
            frameO.set(rootFrame(c, frame)) // dynamic root frame, not the static bind
            for (i in 1..last) {
                // Per-segment parameters by depth t along the chain (0 = root, 1 = tip).
                val t = (i - 1).toDouble() / max(1, last - 1)
                val M = p.seg(p.massOf(profile), t)   // inertia
                val A = p.seg(p.airOf(profile), t)    // air drag (higher = dies faster)
                val S = p.seg(p.springOf(profile), t) // spring toward the rest direction
                val ms = TailPhysicsParams.SIM_SPEED * M / 100.0

                // This segment's rest direction in world space.
                val base = st.pos[i - 1]
                val offset = chain.offsetOf(i)
                // Fixed segment length. Every new mass position is projected back onto this
                // distance from its base.
                val dist = offset.length().toDouble() * s // bone length, scaled to world units
                restRotation(chain, i, restQ)
                restQ.transform(tmpF.set(offset).normalize())
                frameO.transform(tmpF)
                forward.set(tmpF.x.toDouble(), tmpF.y.toDouble(), tmpF.z.toDouble()).normalize()

                // Integrate the mass: drag-decayed inertia, spring toward the rest direction, gravity.
                val m = st.mass[i - 1]
                val mv = st.vel[i - 1]
                v.set(mv).div(lastDtTicks * ms) // stored displacement -> velocity
                // Exponential drag. For example, A = 0.5, M = 1 and dt = 1 keep e^-0.5, about 61%
                // of the velocity.
                v.mul(Math.exp(-A * dt / M))
                val k = S * dt / (M * M)
                v.add(forward.x * k, forward.y * k, forward.z * k)
                if (TailPhysicsParams.ENABLE_GRAVITY) v.add(0.0, -TailPhysicsParams.GRAVITY * dt / M, 0.0)
                // Tentative mass position minus base. A near-zero result falls back to the rest
                // direction so normalize never divides by zero.
                dir.set(m).add(v.x * dt * ms, v.y * dt * ms, v.z * dt * ms).sub(base)
                if (dir.lengthSquared() < 1e-12) dir.set(forward).normalize() else dir.normalize()
                // dir.mul returns dir, so nextPos and dir are the same vector. The collide calls
                // adjust it in place.
                val nextPos = dir.mul(dist).add(base)

                // Collide the new mass position.
                val r = st.radius[i]
                if (TailPhysicsParams.ENABLE_BODY_COLLISION) collision.collideBody(nextPos, r, frame)
                if (TailPhysicsParams.ENABLE_BLOCK_COLLISION) collision.collideBlocks(nextPos, m, r)
                if (TailPhysicsParams.ENABLE_ENTITY_COLLISION) collision.collideEntities(nextPos, r)

                // Measured after collision, so collision pushes become inertia for the next step.
                mv.set(nextPos).sub(m)   // displacement this step
                m.set(nextPos)

                // Direction from the base to the mass, in the parent frame, scaled per axis.
                dir.set(m).sub(base).normalize()
                local.set(dir.x.toFloat(), dir.y.toFloat(), dir.z.toFloat())
                frameO.transformInverse(local)          // into the parent frame
                local.x *= p.seg(p.vecLateralOf(profile), t).toFloat() // per-axis bend scales
                local.y *= p.seg(p.vecVerticalOf(profile), t).toFloat()
                local.z *= p.seg(p.vecAlongOf(profile), t).toFloat()
                // If the axis scales zero the vector, the segment falls back to the parent's +Z.
                if (local.lengthSquared() < 1e-12f) local.set(0f, 0f, 1f) else local.normalize()

                // Constrain: remove the bend component along the hinge axis, except for a clamped
                // lateral part (none on the head).
                chain.joints[i - 1].hingeAxis?.let { hinge ->
                    restQ.transform(hingeF.set(hinge))
                    val along = local.dot(hingeF)
                    val maxSin = sin(Math.toRadians(TailPhysicsParams.PANE_LATERAL_MAX_DEGREES)).toFloat()
                    val kept = if (profile.onHead) 0f
                    else (along * TailPhysicsParams.PANE_LATERAL_BEND.toFloat()).coerceIn(-maxSin, maxSin)
                    val drop = along - kept
                    local.sub(hingeF.x * drop, hingeF.y * drop, hingeF.z * drop).normalize()
                }

                restQ.transform(restDir.set(offset).normalize())
                // Rotates the segment's rest direction onto the constrained direction, so orient =
                // parent * bend * rest.
                delta.rotationTo(restDir, local)
                st.orient[i - 1].set(frameO).mul(delta).mul(restQ)

                st.orient[i - 1].transform(tmpF.set(offset)).mul(s)
                // Forward kinematics from the orientation, so node i sits exactly one bone length
                // from node i-1 even though the mass may not coincide with it.
                st.pos[i].set(base).add(tmpF.x.toDouble(), tmpF.y.toDouble(), tmpF.z.toDouble()) // fk
                frameO.set(st.orient[i - 1])
            }
        }
    }

    /** Keep masses of the same tail (at least two segments apart) and of different tails from
     *  overlapping: any pair closer than the combined radius (times the factor) is pushed apart
     *  along the line between them. Runs before the tracking steps. */
    private fun selfCollide() {
        // Masses before this node are left alone.
        val from = TailPhysicsParams.SELF_COLLISION_FROM_NODE
        val factor = TailPhysicsParams.SELF_COLLISION_RADIUS_FACTOR
        val strength = TailPhysicsParams.SELF_COLLISION_STRENGTH
        // Visits each unordered pair of tails once, including each tail with itself.
        for (a in tails.indices) for (b in a until tails.size) {
            val ta = tails[a]; val tb = tails[b]
            for (i in from until ta.mass.size) {
                val ma = ta.mass[i]
                // Same tail: segments ≥2 apart along the chain; different tails: any segment.
                for (j in (if (a == b) i + 2 else from) until tb.mass.size) {
                    val mb = tb.mass[j]
                    val dx = mb.x - ma.x; val dy = mb.y - ma.y; val dz = mb.z - ma.z
                    // Mass i sits at node i + 1, hence the offset into radius.
                    val combined = (ta.radius[i + 1] + tb.radius[j + 1]) * factor
                    val d2 = dx * dx + dy * dy + dz * dz
                    // Pairs that do not overlap are skipped, as are coincident pairs, which have
                    // no push direction and would divide by zero.
                    if (d2 >= combined * combined || d2 < 1e-10) continue
                    val d = sqrt(d2)
                    // For example, combined 0.3, d 0.2 and strength 1 give push 0.25. Each mass
                    // moves 0.05, so together they close the 0.1 overlap. Velocities are not
                    // touched directly.
                    val push = (combined - d) * 0.5 * strength / d
                    ma.sub(dx * push, dy * push, dz * push)
                    mb.add(dx * push, dy * push, dz * push)
                }
            }
        }
    }

    /**
     * Write the ModelPart rotations so the tail renders along the solved chain.
     *
     * Each joint's first part takes its segment's orientation relative to the parent
     * (the owner body for the first joint), as ZYX euler angles; further parts of the joint
     * are left unrotated.
     */
    fun writePose(bodyRot: Quaternionf) {
        // Allocates rel and euler on every call. Each chain must have no more joints than orient
        // entries.
        model.root.setRotation(0f, 0f, 0f)
        val rel = Quaternionf()
        val euler = Vector3f()
        for ((c, chain) in model.chains.withIndex()) {
            val st = tails[c]
            var parent: Quaternionfc = bodyRot // root parent frame = the owner body
            for ((i, joint) in chain.joints.withIndex()) {
                // Local (parent-space) orientation: ZYX intrinsic = Rz * Ry * Rx.
                rel.set(parent).conjugate().mul(st.orient[i])
                eulerZYX(rel, euler)
                joint.parts[0].setRotation(euler.x, euler.y, euler.z)
                for (k in 1 until joint.parts.size) joint.parts[k].setRotation(0f, 0f, 0f)
                // The next joint is expressed relative to this segment's world orientation.
                parent = st.orient[i]
            }
        }
    }

    companion object {
        /** Decompose a (normalized) rotation into ModelPart ZYX intrinsic euler angles
         *  (compose = Rz*Ry*Rx, extract = xRot=atan2(2(yz+wx),1-2(xx+yy)), yRot=asin(2(wy-xz)),
         *  zRot=atan2(2(xy+wz),1-2(yy+zz))). [out].x/.y/.z = xRot/yRot/zRot. */
        fun eulerZYX(q: Quaternionf, out: Vector3f): Vector3f {
            val w = q.w; val x = q.x; val y = q.y; val z = q.z
            val yr = (2f * (w * y - x * z)).coerceIn(-1f, 1f) // = sin(y); clamp guards rounding
            out.y = asin(yr.toDouble()).toFloat()
            // Near ±90 degrees of yRot, xRot and zRot describe the same turn, so xRot is fixed at
            // 0 and zRot takes the whole roll. The identity quaternion gives yr = 0 and all angles
            // 0.
            if (abs(yr) > 0.9999f) { // gimbal lock
                out.x = 0f
                out.z = atan2((-2f * (x * y - w * z)).toDouble(), (1f - 2f * (x * x + z * z)).toDouble()).toFloat()
            } else {
                out.x = atan2((2f * (y * z + w * x)).toDouble(), (1f - 2f * (x * x + y * y)).toDouble()).toFloat()
                out.z = atan2((2f * (x * y + w * z)).toDouble(), (1f - 2f * (y * y + z * z)).toDouble()).toFloat()
            }
            return out
        }
    }
}
