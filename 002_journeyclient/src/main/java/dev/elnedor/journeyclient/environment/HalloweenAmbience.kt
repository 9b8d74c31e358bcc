/*
 * Spawns ambient particles around the camera each client tick while HalloweenDimension reports the
 * level active, and keeps the sound and color-grade helpers in step. The tick handler detects
 * on/off transitions and resets HalloweenSounds, the mist and three event countdowns at each one.
 * On every active tick it then runs fixed numbers of random spawn attempts for motes, sparkles and
 * leaves, plus the countdown-driven flock, wisp and eyes events. Every spawn samples a position
 * relative to the camera origin and checks the block or fluid state there before emitting a
 * particle; a placement that fails a check is dropped without retrying. All mutable state lives in
 * wasActive and the countdown fields.
 */
package dev.elnedor.journeyclient.environment

import dev.elnedor.journeyclient.compat.IrisCompat
import dev.elnedor.journeyclient.environment.particle.HalloweenParticles
import dev.elnedor.journeyclient.utils.logger

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.class_1944
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_3481
import net.minecraft.class_3486
import net.minecraft.class_3532
import net.minecraft.class_5819
import net.minecraft.class_638

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Ambient life for the themed realm: drifting motes, water sparkles, falling
 * leaves, bat flocks, wisps and watching eyes, each spawned around the camera
 * while the dimension is active, plus the ambient sounds and color grade.
 *
 * Everything here runs on the client only.
 */
object HalloweenAmbience {

    /** Horizontal radius, in blocks, around the camera within which motes and sparkles spawn. */
    private const val HORIZONTAL_RANGE = 24.0

    /** Blocks below the camera eligible for a spawn. */
    private const val BELOW = 4.0

    /** Blocks above the camera eligible for a spawn. */
    private const val ABOVE = 7.0

    /** Spawn attempts per client tick for motes. */
    private const val MOTE_ATTEMPTS = 2

    /** Spawn attempts per client tick for water sparkles. */
    private const val SPARKLE_ATTEMPTS = 2

    /**
     * Bats cross the sky in small flocks rather than as a constant drizzle — a
     * flock drifts past every [FLOCK_MIN_GAP_TICKS]–[FLOCK_MAX_GAP_TICKS].
     */
    private const val FLOCK_MIN_GAP_TICKS = 400
    /**
     * The random draw uses the span of 900 - 400 = 500 ticks, added on top of the minimum gap.
     */
    private const val FLOCK_MAX_GAP_TICKS = 900

    /** How far out a flock materializes, in blocks from the camera. */
    private const val FLOCK_MIN_DISTANCE = 18.0
    private const val FLOCK_MAX_DISTANCE = 28.0

    /** Height band a flock takes above the camera. */
    private const val FLOCK_MIN_HEIGHT = 7.0
    private const val FLOCK_MAX_HEIGHT = 16.0

    /** Bats per flock. */
    private const val FLOCK_MIN_SIZE = 4
    private const val FLOCK_MAX_SIZE = 10

    /** Per-axis jitter, in blocks, scattering a flock's members around its center. */
    private const val FLOCK_SPREAD = 3.0

    /** Mean flight speed in blocks per tick; each bat varies around it. */
    private const val BAT_SPEED = 0.22

    /**
     * A solitary wisp appears every [WISP_MIN_GAP_TICKS]–[WISP_MAX_GAP_TICKS].
     */
    private const val WISP_MIN_GAP_TICKS = 500
    private const val WISP_MAX_GAP_TICKS = 1200

    /** Ring distance for wisps, in blocks from the camera. */
    private const val WISP_MIN_DISTANCE = 14.0
    private const val WISP_MAX_DISTANCE = 28.0

    /** Leaf attempts per client tick. */
    private const val LEAF_ATTEMPTS = 3

    /** Horizontal radius for leaf attempts. */
    private const val LEAF_RANGE = 16.0

    /**
     * Rare eyes watching from the dark, every [EYES_MIN_GAP_TICKS]–[EYES_MAX_GAP_TICKS].
     */
    private const val EYES_MIN_GAP_TICKS = 400
    private const val EYES_MAX_GAP_TICKS = 1000

    /** Spawn distance band for the eyes, in blocks from the camera. */
    private const val EYES_MIN_DISTANCE = 10.0
    private const val EYES_MAX_DISTANCE = 22.0

    /** Placement candidates tried per event before giving up quietly. */
    private const val EYES_PLACEMENT_TRIES = 12

    /** Blocks scanned downward when searching for the terrain surface. */
    private const val SURFACE_SCAN_DEPTH = 12

    /** Whether the environment was active on the previous tick, to detect on/off edges. */
    private var wasActive = false
    /** Ticks until the next flock event while the environment is active; lazily seeded on first active tick. */
    private var ticksUntilFlock = -1
    /** Ticks until the next wisp; same lazy seeding. */
    private var ticksUntilWisp = -1
    /** Ticks until the next eyes; same lazy seeding. */
    private var ticksUntilEyes = -1

    /** The four horizontal faces an eyes spot needs a solid neighbor on. */
    private val DIRECTIONS = listOf(
        class_2350.field_11043,
        class_2350.field_11035,
        class_2350.field_11034,
        class_2350.field_11039
    )

    /**
     * Must be called once; each call adds another tick listener, and every listener would run the
     * whole ambience again.
     */
    fun register() {
        ClientTickEvents.END_CLIENT_TICK.register(::tick)
    }

    private fun tick(client: class_310) {
        // A null level counts as inactive, so leaving a world also produces an off edge.
        val level = client.field_1687
        val active = level != null && HalloweenDimension.isActive(level)

        // Reset stateful effects whenever the environment switches on or off.
        if (active != wasActive) {
            wasActive = active
            HalloweenSounds.reset()
            HalloweenColorGrade.resetMist()
            // Start each visit from a fresh schedule.
            ticksUntilFlock = -1
            ticksUntilWisp = -1
            ticksUntilEyes = -1
            if (active) {
                // level!! is reached only when active is true, and active requires a non-null
                // level.
                logger.info(
                    "Halloween environment on: dimension {} (type {}), Iris shader pack {}",
                    level!!.method_27983().method_29177(),
                    level.method_40134().method_40230()
                        .map { it.method_29177().toString() }
                        .orElse("<inline>"),
                    if (IrisCompat.isShaderPackInUse()) "active (vanilla sky kept)" else "inactive"
                )
            } else {
                logger.info("Halloween environment off")
            }
        }
        // Spawning stops while inactive or while client.method_1493() is true; the countdowns do
        // not advance during those ticks.
        if (level == null || !active || client.method_1493()) return
        // Anchor the ambience to the camera entity, falling back to the player.
        val focus = client.field_1719 ?: client.field_1724 ?: return
        val random = level.field_9229
        val origin = focus.method_19538()

        // Each attempt is an independent random try, so up to two motes and two sparkles can
        // appear per tick.
        repeat(MOTE_ATTEMPTS) { spawnMote(level, random, origin) }
        repeat(SPARKLE_ATTEMPTS) { spawnSparkle(level, random, origin) }
        HalloweenColorGrade.updateMistLevel(level, origin)
        repeat(LEAF_ATTEMPTS) { spawnLeaf(level, random, origin) }
        tickFlocks(level, random, origin)
        tickWisps(level, random, origin)
        tickEyes(level, random, origin, focus.method_5720())
        HalloweenSounds.tick(level, origin, random)
    }

    /**
     * One wisp per scheduled event: a random bearing on a ring around the camera,
     * placed above the first surface found there, or skipped if none is found.
     */
    private fun tickWisps(level: class_638, random: class_5819, origin: class_243) {
        // The first wisp of a visit uses a shorter 200-tick base than the regular 500-tick minimum
        // gap.
        if (ticksUntilWisp < 0) ticksUntilWisp = 200 + random.method_43048(400)
        // The countdown decrements before the check, so a value of 1 fires on this same tick and
        // then reseeds.
        ticksUntilWisp--
        if (ticksUntilWisp > 0) return
        ticksUntilWisp = WISP_MIN_GAP_TICKS + random.method_43048(WISP_MAX_GAP_TICKS - WISP_MIN_GAP_TICKS)

        val bearing = random.method_43058() * (2 * PI).toFloat()
        // Distance spans 14 to 28 blocks from the camera on the chosen bearing.
        val distance = WISP_MIN_DISTANCE + random.method_43058() * (WISP_MAX_DISTANCE - WISP_MIN_DISTANCE)
        val x = origin.field_1352 + cos(bearing) * distance
        val z = origin.field_1350 + sin(bearing) * distance
        // Find the floor, then hover the flame 1.2–3 blocks up.
        val surface = findSurface(level, x, origin.field_1351 + 3, z) ?: return
        level.method_8406(HalloweenParticles.WISP, x, surface + 1.2 + random.method_43058() * 1.8, z, 0.0, 0.0, 0.0)
    }

    /**
     * Leaves fall from the underside of leaf blocks: a random spot near the
     * camera only spawns one if it is a leaf block with air beneath.
     */
    private fun spawnLeaf(level: class_638, random: class_5819, origin: class_243) {
        // The spot lies up to 16 blocks either side of the camera horizontally, and from 2 blocks
        // below to 12 blocks above it vertically.
        val x = origin.field_1352 + (random.method_43058() * 2 - 1) * LEAF_RANGE
        val y = origin.field_1351 - 2 + random.method_43058() * 14
        val z = origin.field_1350 + (random.method_43058() * 2 - 1) * LEAF_RANGE
        val pos = class_2338.method_49637(x, y, z)
        val state = level.method_8320(pos)
        // Needs the block's state to carry the tag class_3481.field_15503 and the block directly
        // below to be air.
        if (!state.method_26164(class_3481.field_15503) || !level.method_8320(pos.method_10074()).method_26215()) return
        // Just under the leaf block's bottom face.
        level.method_8406(HalloweenParticles.LEAF, x, pos.method_10264() - 0.05, z, 0.0, 0.0, 0.0)
    }

    /**
     * One pair of eyes per scheduled event, planted only on unlit air blocks
     * with a solid horizontal neighbor, away from where the camera is looking.
     */
    private fun tickEyes(level: class_638, random: class_5819, origin: class_243, look: class_243) {
        // The first eyes event of a visit uses a 300-tick base before the regular schedule takes
        // over.
        if (ticksUntilEyes < 0) ticksUntilEyes = 300 + random.method_43048(400)
        ticksUntilEyes--
        if (ticksUntilEyes > 0) return
        ticksUntilEyes = EYES_MIN_GAP_TICKS + random.method_43048(EYES_MAX_GAP_TICKS - EYES_MIN_GAP_TICKS)

        // Each scheduled event gets at most 12 placement tries; a failed try moves on to the next
        // one.
        repeat(EYES_PLACEMENT_TRIES) {
            val bearing = random.method_43058() * (2 * PI).toFloat()
            val distance = EYES_MIN_DISTANCE + random.method_43058() * (EYES_MAX_DISTANCE - EYES_MIN_DISTANCE)
            val x = origin.field_1352 + cos(bearing) * distance
            val z = origin.field_1350 + sin(bearing) * distance
            // Skip spots close to the horizontal look direction.
            val toSpot = class_243(x - origin.field_1352, 0.0, z - origin.field_1350).method_1029()
            // Both vectors lie flat on the horizontal plane before comparison, so looking up or
            // down does not change which bearings are rejected.
            if (toSpot.method_1026(class_243(look.field_1352, 0.0, look.field_1350).method_1029()) > 0.6) return@repeat

            // The scan starts 2 blocks above the camera, and the eyes go in the block just above
            // the found floor.
            val surface = findSurface(level, x, origin.field_1351 + 2, z) ?: return@repeat
            val pos = class_2338.method_49637(x, surface + 1.0, z)
            // Only in air with no block light.
            if (!level.method_8320(pos).method_26215() || level.method_8314(class_1944.field_9282, pos) > 0) return@repeat
            // At least one of the four horizontal neighbors must be non-air.
            if (DIRECTIONS.none { !level.method_8320(pos.method_10093(it)).method_26215() }) return@repeat

            level.method_8406(
                HalloweenParticles.EYES, x, surface + 1.0 + random.method_43058() * 0.6, z, 0.0, 0.0, 0.0
            )
            // Returns after the first successful placement, so each event spawns at most one pair;
            // if all 12 tries fail, nothing appears until the next scheduled event.
            return
        }
    }

    /**
     * The floor at column `(x, z)`: top of the first solid-under-air pair found
     * scanning down from [startY], or null if none is found within
     * [SURFACE_SCAN_DEPTH] blocks.
     */
    private fun findSurface(level: class_638, x: Double, startY: Double, z: Double): Double? {
        // Coordinates are floored to block coordinates, so for example startY 67.4 starts the scan
        // at block y 67.
        val cursor = class_2338.class_2339(
            class_3532.method_15357(x), class_3532.method_15357(startY), class_3532.method_15357(z)
        )
        repeat(SURFACE_SCAN_DEPTH) {
            // The first non-air block with air directly above it counts as the floor.
            if (!level.method_8320(cursor).method_26215() &&
                level.method_8320(cursor.method_10084()).method_26215()
            ) return cursor.method_10264() + 1.0
            // Moves the same mutable cursor down one block, so no new position object is made per
            // step.
            cursor.method_10100(0, -1, 0)
        }
        return null
    }

    /** Motes only appear at spawn points that are air. */
    private fun spawnMote(level: class_638, random: class_5819, origin: class_243) {
        val x = origin.field_1352 + (random.method_43058() * 2 - 1) * HORIZONTAL_RANGE
        // y spans from 4 blocks below the camera to 7 blocks above it.
        val y = origin.field_1351 - BELOW + random.method_43058() * (BELOW + ABOVE)
        val z = origin.field_1350 + (random.method_43058() * 2 - 1) * HORIZONTAL_RANGE
        // Any non-air block at the sampled point rejects the mote, so motes never start inside
        // terrain.
        if (!level.method_8320(class_2338.method_49637(x, y, z)).method_26215()) return
        level.method_8406(HalloweenParticles.MOTE, x, y, z, 0.0, 0.0, 0.0)
    }

    private fun spawnSparkle(level: class_638, random: class_5819, origin: class_243) {
        val x = origin.field_1352 + (random.method_43058() * 2 - 1) * HORIZONTAL_RANGE
        val y = origin.field_1351 - BELOW + random.method_43058() * (BELOW + ABOVE)
        val z = origin.field_1350 + (random.method_43058() * 2 - 1) * HORIZONTAL_RANGE
        val pos = class_2338.method_49637(x, y, z)
        val fluid = level.method_8316(pos)
        // Surface only: water with air directly above.
        if (!fluid.method_15767(class_3486.field_15517) || !level.method_8320(pos.method_10084()).method_26215()) return
        // Adds the fluid's height within the block, then lifts the particle 0.03 above that
        // surface.
        val surface = pos.method_10264() + fluid.method_15763(level, pos) + 0.03
        level.method_8406(HalloweenParticles.SPARKLE, x, surface, z, 0.0, 0.0, 0.0)
    }

    /**
     * Sparse flock scheduling: a countdown to the next event, then a flock of
     * bats spawned on a ring around the camera, flying roughly back across it.
     */
    private fun tickFlocks(level: class_638, random: class_5819, origin: class_243) {
        // The first flock of a visit uses a 200-tick base and a draw with a 300-tick span, before
        // the regular gaps apply.
        if (ticksUntilFlock < 0) ticksUntilFlock = 200 + random.method_43048(300)
        ticksUntilFlock--
        if (ticksUntilFlock > 0) return
        ticksUntilFlock = FLOCK_MIN_GAP_TICKS +
            random.method_43048(FLOCK_MAX_GAP_TICKS - FLOCK_MIN_GAP_TICKS)

        val bearing = random.method_43058() * (2 * PI).toFloat()
        val distance = FLOCK_MIN_DISTANCE +
            random.method_43058() * (FLOCK_MAX_DISTANCE - FLOCK_MIN_DISTANCE)
        val startX = origin.field_1352 + cos(bearing) * distance
        val startZ = origin.field_1350 + sin(bearing) * distance
        // The flock centre sits 7 to 16 blocks above the camera, 18 to 28 blocks out on the
        // bearing.
        val startY = origin.field_1351 + FLOCK_MIN_HEIGHT +
            random.method_43058() * (FLOCK_MAX_HEIGHT - FLOCK_MIN_HEIGHT)
        // Head back toward the camera's side, up to ±45° off the direct line.
        val heading = bearing + PI + (random.method_43058() - 0.5) * (PI / 2)
        // The draw is shifted by 0.4 rather than 0.5, so climb ranges from about -0.008 to 0.012,
        // centred slightly upward at 0.002; every bat in the flock shares it.
        val climb = (random.method_43058() - 0.4) * 0.02 // gentle climb-biased drift
        // The size draw uses 10 - 4 + 1 = 7 as its span, added to the minimum of 4 bats.
        repeat(FLOCK_MIN_SIZE + random.method_43048(FLOCK_MAX_SIZE - FLOCK_MIN_SIZE + 1)) {
            // Speed ranges from 0.85 to 1.15 times BAT_SPEED, about 0.187 to 0.253 blocks per
            // tick.
            val speed = BAT_SPEED * (0.85 + random.method_43058() * 0.3)
            val batHeading = heading + (random.method_43058() - 0.5) * 0.3 // ±0.15 rad per-member spread
            // Each bat's position is offset from the flock centre by up to ±3 blocks horizontally
            // and ±1.5 blocks vertically, and its heading becomes an x/z velocity through cos and
            // sin.
            level.method_8406(
                HalloweenParticles.BAT,
                startX + (random.method_43058() - 0.5) * 2 * FLOCK_SPREAD,
                startY + (random.method_43058() - 0.5) * 3.0,
                startZ + (random.method_43058() - 0.5) * 2 * FLOCK_SPREAD,
                cos(batHeading) * speed,
                climb,
                sin(batHeading) * speed
            )
        }
    }
}
