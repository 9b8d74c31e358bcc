/*
 * Builds journey:halloween on the server and checks the Halloween environment on the client:
 * dimension detection, sky and cloud colours, the custom sky and grade passes, fog, particles,
 * ambient spawns and a sound cue. Matching tests check that the overworld, or an active shader
 * pack, leaves vanilla in place. Each test teleports the one player and ticks once so the client
 * level follows. frame then clears the encoder's records and compares the vanilla sky draw counter
 * before and after, so a test sees only that frame's passes. The level is created on first use and
 * reused afterwards.
 */
package dev.elnedor.journeyclient.halloween

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.renderpearl.api.buffers.GpuBufferSlice
import com.mojang.renderpearl.api.commands.RenderPass
import dev.elnedor.journeyclient.InGame
import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.feature.halloween.HalloweenDimension
import dev.elnedor.journeyclient.feature.halloween.particle.HalloweenParticles
import dev.elnedor.journeyclient.feature.halloween.render.HalloweenFog
import dev.elnedor.journeyclient.feature.halloween.render.HalloweenSky
import net.irisshaders.iris.apiimpl.IrisApiV0Impl
import net.minecraft.client.renderer.extract.LevelExtractor
import net.minecraft.core.BlockPos
import net.minecraft.core.Holder
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundSource
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.dimension.DimensionType
import net.minecraft.world.phys.Vec3
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.extension.ExtendWith

/** The Halloween environment in journey:halloween, and its absence in the overworld or under a shader pack. */
@ExtendWith(InGame::class)
class HalloweenEnvironmentTest {
    private val minecraft get() = World.minecraft
    private val levelRenderer get() = minecraft.gameRenderer.levelRenderer()
    /**
     * Each read calls createCommandEncoder on the device, and frame reads its records through
     * these calls.
     */
    private val encoder get() = RenderSystem.getDevice().createCommandEncoder()

    @Test
    fun clientLevelInHalloweenDimensionIsActive() {
        enter(halloweenLevel())
        val level = minecraft.level!!
        // The client level's dimension type key must be HalloweenDimension.ID, the key
        // halloweenLevel gives its type.
        assertEquals(HalloweenDimension.ID, level.dimensionTypeRegistration().unwrapKey().get().identifier())
        assertTrue(HalloweenDimension.isActive(level))
        assertTrue(HalloweenDimension.ownsSky(level))
    }

    @Test
    fun frameHasHalloweenSkyAndCloudColours() {
        enter(halloweenLevel())
        frame()
        // This state is read after frame(), so it holds what was extracted for that frame.
        val state = minecraft.gameRenderer.gameRenderState().levelRenderState
        assertEquals(HalloweenSky.CLOUD_COLOR, state.cloudColor)
        assertEquals(HalloweenSky.SKY_COLOR, state.skyRenderState.skyColor)
    }

    @Test
    fun halloweenSkyIsDrawnInsteadOfVanillas() {
        enter(halloweenLevel())
        val passes = frame()
        // Zero vanilla sky draws shows that the Halloween sky replaced the vanilla one instead of
        // drawing over it.
        assertEquals(0, passes.vanillaSkies)
        val sky = passes.draw("halloween_sky")
        // A list comparison, so both the set of bound uniforms and their order must match.
        assertEquals(listOf("Projection", "Globals", "SkyInfo", "Moon", "Glow"), sky.uniforms.keys.toList())
        // Three vertices make a single triangle.
        assertEquals(3, sky.vertexCount)
        // No halloween_moon texture is on the texture manager's missing list.
        assertTrue(minecraft.textureManager.missing.none { it.path.startsWith("textures/environment/halloween_moon") })
        assertShaderDeclaresUniforms(sky)
    }

    @Test
    fun fogBreathesAtHalloweenDistancesAndColour() {
        enter(halloweenLevel())
        frame()
        // 12 chunks = 192 blocks, times 0.75 and a breath of 0.88-1.12; the fog starts at a fifth of its end.
        val fog = levelRenderer.fogRenderer().lastFog
        // 192 × 0.75 = 144, and the breath gives 144 × 0.88 = 126.72 up to 144 × 1.12 = 161.28, so
        // any value in the breath falls inside 126 to 162.
        assertTrue(fog.environmentalEnd in 126f..162f, "fog end ${fog.environmentalEnd}")
        // For example, an end of 144 gives a start of 28.8.
        assertEquals(fog.environmentalEnd * 0.2f, fog.environmentalStart, 1e-3f)
        assertEquals(HalloweenFog.GREEN, fog.color.y, 1e-6f)
    }

    @Test
    fun gradePassDrawsLastOverTheWorld() {
        enter(halloweenLevel())
        val passes = frame()
        // draw() uses single, so it throws unless the grade pipeline drew exactly once in the
        // frame.
        val grade = passes.draw("halloween_grade")
        // The last pass of the frame uses the grade pipeline and writes to the main target's
        // colour view, which puts the grade over everything the world drew before it.
        assertEquals("journeyclient:pipeline/halloween_grade", passes.list.last().pipeline.location.toString())
        assertEquals(minecraft.gameRenderer.mainRenderTarget().colorTextureView, passes.list.last().colorTarget)
        // GradeInfo's mist top: 0.8 above the 30th-percentile ground height (grass top at 64) the ambient tick sampled.
        val info = grade.uniforms["GradeInfo"] as GpuBufferSlice
        assertEquals(64.8f, info.buffer().data.getFloat(info.offset().toInt() + 140), 1e-3f)
        assertShaderDeclaresUniforms(grade)
    }

    @Test
    fun eachParticleIsBuiltByItsProviderAndTicksToItsEnd() {
        enter(halloweenLevel())
        val level = minecraft.level!!
        // Each kind is spawned at the same point with an x speed of 0.2, and the most recently
        // spawned particle is the one just added.
        val built = kinds.map { kind ->
            level.addParticle(kind, 3.5, 66.0, 3.5, 0.2, 0.0, 0.0)
            minecraft.particleEngine.spawned().last().particle!!
        }
        // The class names are checked in the same order as kinds.
        assertEquals(listOf("MoteParticle", "SparkleParticle", "BatParticle", "WispParticle", "LeafParticle", "EyesParticle"),
            built.map { it.javaClass.simpleName })
        // The longest life (a wisp's) is under 1000 ticks.
        var ticks = 0
        // The 1000-tick cap turns a particle that never dies into a failure instead of a hang.
        while (built.any { it.isAlive } && ticks++ < 1000) World.tick()
        assertTrue(built.none { it.isAlive }, "alive after $ticks ticks: ${built.filter { it.isAlive }}")
    }

    @Test
    fun ambienceSpawnsEveryKindAroundTheCamera() {
        enterAfresh()
        // Only particles spawned after this count are checked, so leftovers from earlier tests do
        // not count.
        val before = minecraft.particleEngine.spawned().size
        // Motes, sparkles and leaves come every tick by chance; bats, wisps and eyes after 200-699 ticks.
        var ticks = 0
        val all = kinds.map { BuiltInRegistries.PARTICLE_TYPE.getKey(it) }
        fun seen() = minecraft.particleEngine.spawned().drop(before).map { BuiltInRegistries.PARTICLE_TYPE.getKey(it.options.type) }.toSet()
        // 800 ticks is past the 699-tick latest start for bats, wisps and eyes.
        while (!seen().containsAll(all) && ticks++ < 800) World.tick()
        assertTrue(seen().containsAll(all), "after $ticks ticks: ${seen()}")
    }

    @Test
    fun ambientSoundCuePlays() {
        enterAfresh()
        // Clearing first means only cues played after entering are seen.
        minecraft.soundManager.clear()
        // The first cue comes 1200-3199 ticks after entering.
        var ticks = 0
        // The cap of 3200 is past 3199, the latest start of the first cue.
        while (minecraft.soundManager.played().isEmpty() && ticks++ < 3200) World.tick()
        // single() requires exactly one cue by the time the loop stops.
        val played = minecraft.soundManager.played().single()
        assertEquals(SoundSource.AMBIENT, played.source)
        assertTrue(Vec3(played.x, played.y, played.z).distanceTo(minecraft.player!!.position()) < 14)
    }

    @Test
    fun overworldKeepsVanilla() {
        enter(World.server.overworld())
        assertFalse(HalloweenDimension.isActive(minecraft.level))
        minecraft.soundManager.clear()
        val spawnedBefore = minecraft.particleEngine.spawned().size
        World.tick(40)
        // Forty overworld ticks must add no particles.
        assertEquals(spawnedBefore, minecraft.particleEngine.spawned().size)
        val passes = frame()
        assertEquals(1, passes.vanillaSkies)
        // No journeyclient pipeline runs at all, so neither the Halloween sky nor the grade pass
        // draws.
        assertTrue(passes.list.none { it.pipeline?.location?.namespace == "journeyclient" })
        assertEquals(LevelExtractor.DEFAULT_CLOUD_COLOR, minecraft.gameRenderer.gameRenderState().levelRenderState.cloudColor)
        // The fog end stays at Float.MAX_VALUE, so no Halloween fog distance was set.
        assertEquals(Float.MAX_VALUE, levelRenderer.fogRenderer().lastFog.environmentalEnd)
    }

    @Test
    fun shaderPackKeepsTheVanillaSky() {
        enter(halloweenLevel())
        // The finally block turns the flag off again, so later tests in the shared world run
        // without a shader pack.
        IrisApiV0Impl.setShaderPackInUse(true)
        try {
            val passes = frame()
            assertEquals(1, passes.vanillaSkies)
            assertTrue(passes.list.none { it.pipeline?.location?.path == "pipeline/halloween_sky" })
        } finally {
            IrisApiV0Impl.setShaderPackInUse(false)
        }
    }

    private val kinds = listOf(HalloweenParticles.MOTE, HalloweenParticles.SPARKLE, HalloweenParticles.BAT,
        HalloweenParticles.WISP, HalloweenParticles.LEAF, HalloweenParticles.EYES)

    /** The fragment shader shipped for the draw's pipeline declares every uniform the pass binds. */
    private fun assertShaderDeclaresUniforms(draw: RenderPass.Draw) {
        val shader = draw.pipeline.fragmentShader
        val source = javaClass.classLoader.getResource("assets/${shader.namespace}/shaders/${shader.path}.fsh")!!.readText()
        // Projection and Globals are left out of the check. The leading space keeps a name from
        // matching inside a longer identifier that ends with it.
        for (name in draw.uniforms.keys - setOf("Projection", "Globals")) assertTrue(source.contains(" $name"), "$name in $shader")
    }

    /** The passes of one frame and how often vanilla drew its sky in it. */
    private class Frame(val list: List<RenderPass>, val vanillaSkies: Int) {
        /**
         * single throws if the pipeline drew zero times or more than once.
         */
        fun draw(pipeline: String): RenderPass.Draw =
            list.flatMap { it.draws }.single { it.pipeline.location.path == "pipeline/$pipeline" }
    }

    private fun frame(): Frame {
        // Records are cleared before rendering, so renderPasses holds only this frame's passes.
        encoder.clearRecords()
        val skies = levelRenderer.skyRenderer().vanillaSkyDraws
        minecraft.renderFrame(0.5f)
        // The vanilla sky counter keeps growing, so only the difference across this frame is kept.
        return Frame(encoder.renderPasses.toList(), levelRenderer.skyRenderer().vanillaSkyDraws - skies)
    }

    /** Moves the player to the level's ground at 0.5, 64, 0.5; the client level follows on the next tick. */
    private fun enter(level: ServerLevel) {
        // single() assumes the world holds exactly one player.
        World.server.playerList.getPlayers().single().teleportTo(level, 0.5, 64.0, 0.5)
        World.tick()
        // The tick above must have moved the client to the new dimension, or the test fails here.
        assertEquals(level.dimension(), minecraft.level!!.dimension())
    }

    /** Enters journey:halloween from the overworld, so the ambience starts its first countdowns. */
    private fun enterAfresh() {
        enter(World.server.overworld())
        enter(halloweenLevel())
    }

    /**
     * journey:halloween (dimension and type) on the flat ground: a pool of water and a leaf canopy at the centre,
     * and around them a checkerboard of two-high stone pillars, whose air cells next to walls can hold eyes.
     */
    private fun halloweenLevel(): ServerLevel {
        val key = ResourceKey.create(Registries.DIMENSION, HalloweenDimension.ID)
        // Later calls return the level already created, so it is built only once per server.
        World.server.getLevel(key)?.let { return it }
        // The dimension type copies the overworld type under the HalloweenDimension.ID key.
        val type = Holder.Reference.createStandAlone(ResourceKey.create(Registries.DIMENSION_TYPE, HalloweenDimension.ID), DimensionType.OVERWORLD)
        val level = World.server.createLevel(key, type)
        // For example, (0, 0) lies under 5 from the centre and gets water at y 63 and leaves at y
        // 70. (9, 0) is 9 away with an odd sum and gets a stone pillar, while (9, 1) has an even
        // sum and stays air.
        for (x in -23..23) for (z in -23..23) {
            val distance = Math.hypot(x.toDouble(), z.toDouble())
            if (distance < 5) {
                level.setBlockAndUpdate(BlockPos(x, 63, z), Blocks.WATER.defaultBlockState())
                level.setBlockAndUpdate(BlockPos(x, 70, z), Blocks.OAK_LEAVES.defaultBlockState())
            } else if (distance >= 9 && (x + z) % 2 != 0) {
                level.setBlockAndUpdate(BlockPos(x, 64, z), Blocks.STONE.defaultBlockState())
                level.setBlockAndUpdate(BlockPos(x, 65, z), Blocks.STONE.defaultBlockState())
            }
        }
        return level
    }
}
