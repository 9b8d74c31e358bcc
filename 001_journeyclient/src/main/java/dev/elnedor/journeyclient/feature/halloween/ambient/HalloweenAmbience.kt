/*
 * Runs once per client tick to spawn Halloween particles and advance the sounds around the camera.
 * Each tick first detects entering or leaving the dimension and, on that change, resets sounds,
 * mist and every event countdown. If the environment is active and the game is not paused, it then
 * tries random placements for motes, sparkles and leaves, updates the mist, and counts down the
 * timed events: bat flocks, wisps and eyes. The countdowns live in this object, and -1 marks one
 * as unscheduled, so each event first fires shortly after entry and then at its regular gap.
 */
package dev.elnedor.journeyclient.feature.halloween.ambient

import dev.elnedor.journeyclient.core.compat.IrisCompat
import dev.elnedor.journeyclient.core.resource.logger
import dev.elnedor.journeyclient.feature.halloween.HalloweenDimension
import dev.elnedor.journeyclient.feature.halloween.particle.HalloweenParticles
import dev.elnedor.journeyclient.feature.halloween.render.HalloweenColorGrade

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.tags.BlockTags
import net.minecraft.tags.FluidTags
import net.minecraft.util.Mth
import net.minecraft.util.RandomSource
import net.minecraft.world.level.LightLayer
import net.minecraft.world.phys.Vec3

/**
 * Drives Halloween's ambient soundscape and particles from one client tick.
 *
 * When the Halloween environment is active, ambient sounds play and particles spawn
 * in a radius around the camera; state is reset whenever the environment starts or ends.
 */
object HalloweenAmbience {

    /** Motes spawn within this horizontal range and between BELOW and ABOVE the camera. */
    private const val HORIZONTAL_RANGE = 24.0
    private const val BELOW = 4.0
    private const val ABOVE = 7.0
    /**
     * An attempt that lands in a non-air block spawns nothing, so fewer motes than this may appear
     * in a tick.
     */
    private const val MOTE_ATTEMPTS = 2

    /** Sparkle placement attempts per tick; only open water surfaces qualify. */
    private const val SPARKLE_ATTEMPTS = 2

    /** Ticks between flocks (20-45 s), and where and how large they spawn. */
    private const val FLOCK_MIN_GAP_TICKS = 400
    /**
     * nextInt excludes its bound, so the flock gap is 400 to 899 ticks, the wisp gap is 500 to
     * 1199 and the eyes gap is 400 to 999.
     */
    private const val FLOCK_MAX_GAP_TICKS = 900
    private const val FLOCK_MIN_DISTANCE = 18.0
    private const val FLOCK_MAX_DISTANCE = 28.0
    private const val FLOCK_MIN_HEIGHT = 7.0
    private const val FLOCK_MAX_HEIGHT = 16.0
    private const val FLOCK_MIN_SIZE = 4
    private const val FLOCK_MAX_SIZE = 10
    private const val FLOCK_SPREAD = 3.0

    /** Flock path speed in blocks per tick. */
    private const val BAT_SPEED = 0.22

    /** Ticks between wisps and how far from the camera they appear. */
    private const val WISP_MIN_GAP_TICKS = 500
    private const val WISP_MAX_GAP_TICKS = 1200
    private const val WISP_MIN_DISTANCE = 14.0
    private const val WISP_MAX_DISTANCE = 28.0

    /** Leaves need a leaf block with air below, so several positions are tried per tick. */
    private const val LEAF_ATTEMPTS = 3
    private const val LEAF_RANGE = 16.0

    /** Eyes appear in dark air next to a wall, out of the camera's view. */
    private const val EYES_MIN_GAP_TICKS = 400
    private const val EYES_MAX_GAP_TICKS = 1000
    private const val EYES_MIN_DISTANCE = 10.0
    private const val EYES_MAX_DISTANCE = 22.0
    private const val EYES_PLACEMENT_TRIES = 12

    /** Surface searches scan downward at most this many blocks for the first standable ground. */
    private const val SURFACE_SCAN_DEPTH = 12

    /**
     * Holds whether the previous tick was in the Halloween environment and is compared with the
     * current tick to detect a change.
     */
    private var wasActive = false
    /**
     * These are tick counts; -1 means unscheduled, and the matching tick method replaces it with a
     * short first delay.
     */
    private var ticksUntilFlock = -1
    private var ticksUntilWisp = -1
    private var ticksUntilEyes = -1
    /**
     * These are the horizontal neighbours checked when eyes need a wall to sit against.
     */
    private val DIRECTIONS = listOf(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST)

    fun register() {
        // The hook fires on every tick, even outside the dimension, so leaving it is still
        // detected.
        ClientTickEvents.END_CLIENT_TICK.register { client -> tick(client) }
    }

    private fun tick(client: Minecraft) {
        val level = client.level
        val active = level != null && HalloweenDimension.isActive(level)

        // Either change resets everything, so re-entering starts with fresh short countdowns
        // instead of timers left from the last visit.
        if (active != wasActive) {
            wasActive = active
            HalloweenSounds.reset()
            HalloweenColorGrade.resetMist()
            ticksUntilFlock = -1
            ticksUntilWisp = -1
            ticksUntilEyes = -1
            if (active) {
                // level is non-null here because active is only true when level != null.
                logger.info(
                    "Halloween environment on: dimension {} (type {}), Iris shader pack {}",
                    level!!.dimension().identifier(),
                    level.dimensionTypeRegistration().unwrapKey()
                        .map { it.identifier().toString() }.orElse("<inline>"),
                    if (IrisCompat.isShaderPackInUse()) "active (vanilla sky kept)" else "inactive"
                )
            } else {
                logger.info("Halloween environment off")
            }
        }

        // The change check above runs even when paused or outside the dimension; everything below
        // needs an active, unpaused level.
        if (level == null || !active || client.isPaused) return
        // The camera entity is preferred, so effects follow a spectated entity; it falls back to
        // the player and skips the tick if neither exists.
        val focus = client.cameraEntity ?: client.player ?: return
        val random = level.random
        val origin = focus.position()

        repeat(MOTE_ATTEMPTS) { spawnMote(level, random, origin) }
        repeat(SPARKLE_ATTEMPTS) { spawnSparkle(level, random, origin) }

        HalloweenColorGrade.updateMistLevel(level, origin)

        repeat(LEAF_ATTEMPTS) { spawnLeaf(level, random, origin) }

        tickFlocks(level, random, origin)
        tickWisps(level, random, origin)
        tickEyes(level, random, origin, focus.lookAngle)
        HalloweenSounds.tick(level, origin, random)
    }

    /** Spawns rare pale wisps drifting a few blocks above a random grounded spot. */
    private fun tickWisps(level: ClientLevel, random: RandomSource, origin: Vec3) {
        // After a reset the first wisp comes 200 to 599 ticks later. With the pre-decrement, a
        // count of n fires on the nth call, so a count of 1 fires on the next tick.
        if (ticksUntilWisp < 0) ticksUntilWisp = 200 + random.nextInt(400) // soon after entry
        if (--ticksUntilWisp > 0) return
        // The gap is rescheduled before placement, so a failed surface search waits a full gap
        // instead of retrying.
        ticksUntilWisp = WISP_MIN_GAP_TICKS + random.nextInt(WISP_MAX_GAP_TICKS - WISP_MIN_GAP_TICKS)

        // A random angle and a distance between the minimum and maximum place the spot on a ring
        // around the camera; bearing 0 at distance 20 puts it 20 blocks along +x.
        val bearing = random.nextDouble() * Mth.TWO_PI
        val distance = WISP_MIN_DISTANCE + random.nextDouble() * (WISP_MAX_DISTANCE - WISP_MIN_DISTANCE)
        val x = origin.x + cos(bearing) * distance
        val z = origin.z + sin(bearing) * distance
        // The scan starts 3 blocks above the camera; if no ground is found within the scan depth,
        // this wisp is skipped.
        val surface = findSurface(level, x, origin.y + 3, z) ?: return

        // The wisp floats 1.2 to 3.0 blocks above the surface height.
        level.addParticle(
            HalloweenParticles.WISP,
            x, surface + 1.2 + random.nextDouble() * 1.8, z,
            0.0, 0.0, 0.0
        )
    }

    /** Drops one leaf from a random leaf block with air below, within the leaf range. */
    private fun spawnLeaf(level: ClientLevel, random: RandomSource, origin: Vec3) {
        // Each horizontal offset is uniform in -LEAF_RANGE to +LEAF_RANGE, and y runs from 2 below
        // to 12 above the camera.
        val x = origin.x + (random.nextDouble() * 2 - 1) * LEAF_RANGE
        val y = origin.y - 2 + random.nextDouble() * 14
        val z = origin.z + (random.nextDouble() * 2 - 1) * LEAF_RANGE

        val pos = BlockPos.containing(x, y, z)
        // Both checks must pass; otherwise the attempt is silently dropped.
        if (!level.getBlockState(pos).`is`(BlockTags.LEAVES) ||
            !level.getBlockState(pos.below()).isAir
        ) return

        // The leaf spawns just under the leaf block's bottom face, so it starts in the air beneath
        // it.
        level.addParticle(HalloweenParticles.LEAF, x, pos.y - 0.05, z, 0.0, 0.0, 0.0)
    }

    /** Spawns eyes in unlit air against a wall at a random nearby spot out of view. */
    private fun tickEyes(level: ClientLevel, random: RandomSource, origin: Vec3, look: Vec3) {
        if (ticksUntilEyes < 0) ticksUntilEyes = 300 + random.nextInt(400) // soon after entry
        if (--ticksUntilEyes > 0) return
        // The gap is reset before any placement is tried, so a tick where all tries fail waits the
        // full gap.
        ticksUntilEyes = EYES_MIN_GAP_TICKS + random.nextInt(EYES_MAX_GAP_TICKS - EYES_MIN_GAP_TICKS)

        // Up to twelve random spots are tried. The first spot that passes every check spawns the
        // eyes and returns, and if none passes nothing spawns until the next countdown.
        repeat(EYES_PLACEMENT_TRIES) {
            val bearing = random.nextDouble() * Mth.TWO_PI
            val distance = EYES_MIN_DISTANCE +
                random.nextDouble() * (EYES_MAX_DISTANCE - EYES_MIN_DISTANCE)
            val x = origin.x + cos(bearing) * distance
            val z = origin.z + sin(bearing) * distance

            // Skip spots roughly in front of the camera.
            val toSpot = Vec3(x - origin.x, 0.0, z - origin.z).normalize()
            // The check uses horizontal directions only, ignoring pitch; a dot product above 0.6
            // means the spot is within about 53 degrees of the view direction.
            if (toSpot.dot(Vec3(look.x, 0.0, look.z).normalize()) > 0.6) return@repeat

            // The scan starts 2 blocks above the camera.
            val surface = findSurface(level, x, origin.y + 2, z) ?: return@repeat
            // The block one above the surface must be air.
            val pos = BlockPos.containing(x, surface + 1.0, z)
            if (!level.getBlockState(pos).isAir) return@repeat
            // Only where there is no block light.
            if (level.getBrightness(LightLayer.BLOCK, pos) > 0) return@repeat
            // Needs at least one solid horizontal neighbour to sit against.
            if (DIRECTIONS.none { !level.getBlockState(pos.relative(it)).isAir }) return@repeat

            // The eyes sit 1.0 to 1.6 blocks above the surface.
            level.addParticle(
                HalloweenParticles.EYES,
                x, surface + 1.0 + random.nextDouble() * 0.6, z,
                0.0, 0.0, 0.0
            )
            return
        }
    }

    /** Scans down from startY for a solid block with air above; returns the height just on top of it. */
    private fun findSurface(level: ClientLevel, x: Double, startY: Double, z: Double): Double? {
        // The cursor starts in the block column that contains (x, z), at the floored start height.
        val cursor = BlockPos.MutableBlockPos(Mth.floor(x), Mth.floor(startY), Mth.floor(z))
        repeat(SURFACE_SCAN_DEPTH) {
            // Any non-air block with air above it counts as ground, water included, and the result
            // is its top face; a block at y 63 gives 64.0.
            if (!level.getBlockState(cursor).isAir && level.getBlockState(cursor.above()).isAir) {
                return cursor.y + 1.0
            }
            cursor.move(0, -1, 0)
        }
        return null
    }

    /** Spawns one mote at a random open-air spot around the camera. */
    private fun spawnMote(level: ClientLevel, random: RandomSource, origin: Vec3) {
        val x = origin.x + (random.nextDouble() * 2 - 1) * HORIZONTAL_RANGE
        // y is uniform from 4 blocks below to 7 blocks above the camera.
        val y = origin.y - BELOW + random.nextDouble() * (BELOW + ABOVE)
        val z = origin.z + (random.nextDouble() * 2 - 1) * HORIZONTAL_RANGE

        // Motes only spawn in air.
        if (!level.getBlockState(BlockPos.containing(x, y, z)).isAir) return

        level.addParticle(HalloweenParticles.MOTE, x, y, z, 0.0, 0.0, 0.0)
    }

    /** Spawns one sparkle on a water surface with air above it, around the camera. */
    private fun spawnSparkle(level: ClientLevel, random: RandomSource, origin: Vec3) {
        val x = origin.x + (random.nextDouble() * 2 - 1) * HORIZONTAL_RANGE
        val y = origin.y - BELOW + random.nextDouble() * (BELOW + ABOVE)
        val z = origin.z + (random.nextDouble() * 2 - 1) * HORIZONTAL_RANGE

        val pos = BlockPos.containing(x, y, z)
        val fluid = level.getFluidState(pos)
        // Only water with air directly above qualifies, so the sparkle sits on an exposed surface.
        if (!fluid.`is`(FluidTags.WATER) || !level.getBlockState(pos.above()).isAir) return

        // getHeight gives the fluid's fill within its block, so the sparkle follows partly filled
        // water; the 0.03 lift keeps it just above the surface.
        val surface = pos.y + fluid.getHeight(level, pos) + 0.03
        level.addParticle(HalloweenParticles.SPARKLE, x, surface, z, 0.0, 0.0, 0.0)
    }

    /** Periodically launches a flock of bats that flies back past the camera. */
    private fun tickFlocks(level: ClientLevel, random: RandomSource, origin: Vec3) {
        // After a reset the first flock comes 200 to 499 ticks later.
        if (ticksUntilFlock < 0) ticksUntilFlock = 200 + random.nextInt(300) // soon after entry
        if (--ticksUntilFlock > 0) return
        ticksUntilFlock = FLOCK_MIN_GAP_TICKS + random.nextInt(FLOCK_MAX_GAP_TICKS - FLOCK_MIN_GAP_TICKS)

        val bearing = random.nextDouble() * Mth.TWO_PI
        val distance = FLOCK_MIN_DISTANCE + random.nextDouble() * (FLOCK_MAX_DISTANCE - FLOCK_MIN_DISTANCE)
        val height = FLOCK_MIN_HEIGHT + random.nextDouble() * (FLOCK_MAX_HEIGHT - FLOCK_MIN_HEIGHT)

        val startX = origin.x + cos(bearing) * distance
        val startZ = origin.z + sin(bearing) * distance
        val startY = origin.y + height

        // Roughly head back toward the camera, with a little wander plus a
        // shallow climb or descent.
        val heading = bearing + PI + (random.nextDouble() - 0.5) * (PI / 2)
        // climb ranges from -0.008 to +0.012 blocks per tick, so flocks climb slightly more often
        // than they descend; every bat in the flock shares it.
        val climb = (random.nextDouble() - 0.4) * 0.02

        // nextInt excludes its bound, so the +1 makes the flock size 4 to 10 inclusive.
        val count = FLOCK_MIN_SIZE + random.nextInt(FLOCK_MAX_SIZE - FLOCK_MIN_SIZE + 1)
        repeat(count) {
            // Each bat's speed is 85 to 115 percent of BAT_SPEED, and its heading varies by ±0.15
            // radians from the flock heading.
            val speed = BAT_SPEED * (0.85 + random.nextDouble() * 0.3)
            val batHeading = heading + (random.nextDouble() - 0.5) * 0.3
            // Bats start within ±FLOCK_SPREAD horizontally and ±half that vertically of the start
            // point; the last three arguments are the particle's velocity, built from the bat's
            // heading, speed and the shared climb.
            level.addParticle(
                HalloweenParticles.BAT,
                startX + (random.nextDouble() - 0.5) * FLOCK_SPREAD * 2,
                startY + (random.nextDouble() - 0.5) * FLOCK_SPREAD,
                startZ + (random.nextDouble() - 0.5) * FLOCK_SPREAD * 2,
                cos(batHeading) * speed,
                climb,
                sin(batHeading) * speed
            )
        }
    }

}
