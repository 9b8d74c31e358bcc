/*
 * Keeps simulated tail points out of blocks, nearby entities and the wearer's own body by pushing
 * each point out to a clearance radius. beginFrame must run first each frame. It stores the level,
 * clears the block cache and gathers entity boxes around the attach point. The collide methods
 * then move a point in place, and block shapes are loaded lazily and reused for the rest of the
 * frame.
 */
package dev.elnedor.journeyclient.feature.cosmetics.physics

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.Entity
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import org.joml.Vector3d
import org.joml.Vector3f
import kotlin.math.min
import kotlin.math.sqrt

internal class TailCollision {
    // Per-frame caches. Block boxes are fetched on demand and keyed by packed
    // block position; entity boxes are gathered once per frame.
    private val blockBoxes = Long2ObjectOpenHashMap<List<AABB>>()
    private val entityBoxes = mutableListOf<AABB>()

    private var level: Level? = null

    /**
     * Both caches are cleared before the null check, so a frame with no level keeps nothing stale,
     * and collideBlocks returns early.
     */
    fun beginFrame(frame: TailPhysicsSim.Frame) {
        level = frame.level
        blockBoxes.clear()
        entityBoxes.clear()

        val level = level ?: return
        val r = TailPhysicsParams.ENTITY_SEARCH_RANGE
        // The search cube is centred on the attach point with side twice ENTITY_SEARCH_RANGE; the
        // player is excluded and only entities passing pushesChains add boxes.
        val box = AABB.ofSize(Vec3(frame.attach.x, frame.attach.y, frame.attach.z), r * 2, r * 2, r * 2)
        level.getEntities(frame.player, box, ::pushesChains)
            .forEach { entityBoxes.add(it.boundingBox) }
    }

    private fun pushesChains(entity: Entity): Boolean =
        entity.isAlive && !entity.isSpectator && !entity.isInvisible

    fun collideBlocks(p: Vector3d, prev: Vector3d, r: Double) {
        val level = level ?: return
        // These are the cells covered by the point's bounding cube; e.g. p.x = 3.9 and r = 0.2
        // give x0 = 3 and x1 = 4, so both neighbouring blocks are tested.
        val x0 = kotlin.math.floor(p.x - r).toInt(); val x1 = kotlin.math.floor(p.x + r).toInt()
        val y0 = kotlin.math.floor(p.y - r).toInt(); val y1 = kotlin.math.floor(p.y + r).toInt()
        val z0 = kotlin.math.floor(p.z - r).toInt(); val z1 = kotlin.math.floor(p.z + r).toInt()

        var touched = false
        for (bx in x0..x1) for (by in y0..y1) for (bz in z0..z1) {
            val key = BlockPos.asLong(bx, by, bz)
            // Air and empty-collision blocks are cached as empty lists, so repeat queries in the
            // same frame skip the level lookup.
            val boxes = blockBoxes.getOrPut(key) { shapeBoxes(level, bx, by, bz) }
            for (box in boxes) {
                if (pushOutOfBox(p, box, r)) touched = true
            }
        }
        // Pulling prev toward p shrinks the implied velocity (p - prev) of any point that hit a
        // block.
        if (touched) prev.lerp(p, TailPhysicsParams.BLOCK_FRICTION) // kill along-wall slide
    }

    /** Cheap approximation of a shape: its `toAabbs()` boxes. */
    private fun shapeBoxes(level: Level, x: Int, y: Int, z: Int): List<AABB> {
        val pos = BlockPos(x, y, z)
        val state = level.getBlockState(pos)
        if (state.isAir) return emptyList()
        val shape = state.getCollisionShape(level, pos)
        if (shape.isEmpty) return emptyList()
        // toAabbs gives boxes relative to the block, so each one is moved by pos into world
        // coordinates.
        return shape.toAabbs().map { it.move(pos) }
    }

    fun collideEntities(p: Vector3d, r: Double) {
        for (box in entityBoxes) pushOutOfBox(p, box, r)
    }

    /** Keep the point out of the body's torso and head boxes. */
    fun collideBody(p: Vector3d, r: Double, frame: TailPhysicsSim.Frame) {
        val scale = frame.bodyScale.toDouble()
        val local = toBodyPx(p, frame)
        // Body pixel space is 16 units per block at scale 1, so the radius is converted the same
        // way; e.g. r = 0.05 at scale 1 gives 0.8 px.
        val rPx = r * 16 / scale

        // Torso box; a buried point exits through the max-Z face.
        val torso = pushOutOfBox(local, rPx,
            -TailPhysicsParams.BODY_HALF_WIDTH_PX, 0.0, -TailPhysicsParams.BODY_HALF_DEPTH_PX,
            TailPhysicsParams.BODY_HALF_WIDTH_PX, TailPhysicsParams.BODY_BOTTOM_PX, TailPhysicsParams.BODY_HALF_DEPTH_PX,
            exitThroughMaxZ = true)
        // The head box spans y from HEAD_TOP_PX to 0, and it is tested even when the torso already
        // moved the point.
        val head = pushOutOfBox(local, rPx,
            -TailPhysicsParams.HEAD_HALF_PX, TailPhysicsParams.HEAD_TOP_PX, -TailPhysicsParams.HEAD_HALF_PX,
            TailPhysicsParams.HEAD_HALF_PX, 0.0, TailPhysicsParams.HEAD_HALF_PX,
            exitThroughMaxZ = true)
        // An untouched point keeps its exact world position and avoids float round-off from the
        // round trip.
        if (!torso && !head) return

        // Back out of body pixel space.
        scratch.set(local.x.toFloat(), local.y.toFloat(), local.z.toFloat()).div(16f)
        frame.bodyRot.transform(scratch)
        p.set(scratch.x.toDouble(), scratch.y.toDouble(), scratch.z.toDouble())
            .mul(scale)
            .add(frame.bodyOrigin)
    }

    /**
     * This inverts the write-back in collideBody by subtracting the origin, dividing by scale,
     * unrotating and multiplying by 16. The result lives in the shared tmp and is overwritten by
     * the next call.
     */
    private fun toBodyPx(p: Vector3d, frame: TailPhysicsSim.Frame): Vector3d {
        tmp.set(p).sub(frame.bodyOrigin).div(frame.bodyScale.toDouble())
        scratch.set(tmp.x.toFloat(), tmp.y.toFloat(), tmp.z.toFloat())
        frame.bodyRotInverse.transform(scratch)
        scratch.mul(16f)
        return tmp.set(scratch.x.toDouble(), scratch.y.toDouble(), scratch.z.toDouble())
    }

    /** Center-point push-out against the box's surface plus clearance `r`. */
    private fun pushOutOfBox(p: Vector3d, box: AABB, r: Double): Boolean =
        pushOutOfBox(p, r, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ)

    /**
     * When the center sits dead inside, [exitThroughMaxZ] exits through the
     * max-Z face of the box instead of the nearest face.
     */
    private fun pushOutOfBox(
        p: Vector3d, r: Double,
        minX: Double, minY: Double, minZ: Double,
        maxX: Double, maxY: Double, maxZ: Double,
        exitThroughMaxZ: Boolean = false,
    ): Boolean {
        val cx = p.x.coerceIn(minX, maxX)
        val cy = p.y.coerceIn(minY, maxY)
        val cz = p.z.coerceIn(minZ, maxZ)
        val dx = p.x - cx; val dy = p.y - cy; val dz = p.z - cz
        val d2 = dx * dx + dy * dy + dz * dz
        // Only points closer than r to the box, including buried ones, are moved, and the return
        // value reports whether this one moved.
        if (d2 >= r * r) return false

        if (d2 > 1e-10) {
            val d = sqrt(d2)
            // The offset to the clamped point is scaled so the new distance is exactly r; e.g. d =
            // 0.1 and r = 0.25 give push = 1.5, leaving the point 0.25 away.
            val push = (r - d) / d
            p.add(dx * push, dy * push, dz * push)
        } else if (exitThroughMaxZ) {
            p.z = maxZ + r
        } else {
            // Buried: eject through the nearest face.
            val xs = min(p.x - minX, maxX - p.x)
            val ys = min(p.y - minY, maxY - p.y)
            val zs = min(p.z - minZ, maxZ - p.z)

            // Ties favour y, then x, and on the chosen axis the point leaves through the closer
            // face.
            if (ys <= xs && ys <= zs) p.y = if (p.y - minY < maxY - p.y) minY - r else maxY + r
            else if (xs <= zs) p.x = if (p.x - minX < maxX - p.x) minX - r else maxX + r
            else p.z = if (p.z - minZ < maxZ - p.z) minZ - r else maxZ + r
        }
        return true
    }

    /**
     * These scratch vectors are shared by toBodyPx and collideBody, so calls must not overlap.
     */
    private val tmp = Vector3d()
    private val scratch = Vector3f()
}
