/*
 * Poses and renders Bedrock cosmetic parts whose tail chains are driven by a physics simulation.
 * render moves into the attach bone's space, builds a world-space body frame through frameFor and
 * bodyBasis, picks or creates a TailPhysicsSim, writes its pose into the posable model and draws
 * the baked model. Sims are kept per player and model in sims, and per model in staticSims for
 * static poses. A shadow pass reuses the main pass's sim instead of stepping it again. All state
 * is plain mutable maps and counters with no locking, and purgeOccasionally evicts stale live
 * sims.
 */
package dev.elnedor.journeyclient.cosmetic.physics

import dev.elnedor.journeyclient.bedrock.BedrockModels
import dev.elnedor.journeyclient.bedrock.BedrockRenderer
import dev.elnedor.journeyclient.compat.IrisCompat
import dev.elnedor.journeyclient.cosmetic.part.BedrockModelPart
import dev.elnedor.journeyclient.utils.logger
import java.util.UUID
import net.minecraft.class_1657
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_630
import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3d
import org.joml.Vector3f

/**
 * Renders Bedrock parts that carry a physics [TailProfile], simulating their
 * tail chains per player and model.
 */
object CosmeticPhysics {

    /** Live simulations, keyed by player then bedrock model location. */
    private val sims = HashMap<UUID, HashMap<class_2960, TailPhysicsSim>>()
    /**
     * Static-pose sims keyed only by model, so every player wearing the same model shares one;
     * purgeOccasionally never touches this map, only clear empties it.
     */
    private val staticSims = HashMap<class_2960, TailPhysicsSim>()
    /**
     * Counts renders since the last purge check; it resets to 0 on every 300th successful render.
     */
    private var rendersSincePurge = 0

    /** Whether a render failure has already been logged. */
    private var loggedFailure = false

    /**
     * Attempts to render [part] with physics. Returns `true` when the part
     * was posed and rendered; returns false for a part without a physics
     * profile, when its chain model or baked model is missing, or when
     * rendering failed.
     * @param attachTo the bone the part's model is attached to
     */
    fun render(
        entity: class_1657,
        part: BedrockModelPart,
        attachTo: class_630,
        poseStack: class_4587,
        buffer: class_4597,
        packedLight: Int,
        partialTick: Float
    ): Boolean {
        // This return comes before the push, so the finally block never pops an entry that was not
        // pushed.
        val profile = part.physics ?: return false
        // Pushing here and popping in finally keeps the stack balanced on every exit, including
        // the early returns for missing models and the catch path.
        poseStack.method_22903(); try {
            // Bring the pose into the attach bone's space.
            attachTo.method_22703(poseStack)
            // A copy taken after the bone transform but before the attach offset and scale, so the
            // translate and scale below don't change what frameFor reads.
            val bodyMatrix = Matrix4f(poseStack.method_23760().method_23761())
            val scale = TailPhysicsParams.scaleOf(profile) * part.scale
            // No body frame is read while rendering the shadow pass.
            val shadowPass = IrisCompat.isRenderingShadowPass()
            val frame = if (shadowPass) null else frameFor(
                entity, bodyMatrix, profile, scale, partialTick
            )
            val attach = TailPhysicsParams.attachOf(profile)
            // Attach values are in pixels, so dividing by 16 gives model units; an attach of (0,
            // 12, 2) moves by (0, 0.75, 0.125).
            poseStack.method_46416(attach[0] / 16f, attach[1] / 16f, attach[2] / 16f)
            poseStack.method_22905(scale, scale, scale)
            val chainModel = TailChainModels.get(part.model, part.animation, TailPhysicsParams.rootBoneOf(profile))
                ?: return false
            val baked = BedrockModels.bakedOf(part.model) ?: return false
            // In the shadow pass, reuse the live sim of the main pass, if any.
            val live: TailPhysicsSim? = if (shadowPass)
                liveSimFor(entity.method_5667(), part.model, chainModel, profile) else null
            // Three cases: a frame steps the player's own sim; a shadow pass with a matching live
            // sim reuses it and its last body rotation without stepping; anything else poses the
            // shared static sim from a fixed upright frame.
            val sim: TailPhysicsSim
            val poseRot: Quaternionf?
            if (frame != null) {
                sim = simFor(entity.method_5667(), part.model, chainModel, profile)
                sim.update(frame)
                poseRot = frame.bodyRot
            } else if (live != null) {
                sim = live
                poseRot = live.lastBodyRot
            } else {
                val staticFrame = staticFrameFor(entity, profile, scale, partialTick)
                sim = staticSimFor(part.model, chainModel, profile)
                sim.poseStatic(staticFrame)
                poseRot = staticFrame.bodyRot
            }
            // Reset the posable model to its defaults before writing the pose.
            BedrockModels.posableOf(part.model)?.setDefault()
            sim.writePose(poseRot)
            BedrockRenderer.renderPosed(
                baked, part.texture, poseStack, buffer, packedLight, part.emissive, part.translucent
            )
            // Reached only after a successful render, so failed renders don't advance the purge
            // counter.
            purgeOccasionally()
            return true
        } catch (e: Exception) {
            // Drop the player's sims; after the first failure, only log when a sim was dropped.
            if (sims.remove(entity.method_5667()) != null || !loggedFailure) {
                logger.error("Physics cosmetic render failed for {}; falling back", entity.method_7334().name, e)
                loggedFailure = true
            }
            return false
        } finally {
            poseStack.method_22909()
        }
    }

    /** The body frame for [entity], or null when the body can't be
     *  simulated this frame. */
    private fun frameFor(
        entity: class_1657,
        bodyMatrix: Matrix4f,
        profile: TailProfile,
        modelScale: Float,
        partialTick: Float
    ): TailPhysicsSim.Frame? {
        val mc = class_310.method_1551()
        // Only an entity whose world is the same object as mc.field_1687 gets a frame; any other
        // case falls back to a static pose.
        if (entity.method_37908() !== mc.field_1687) return null
        val cam = mc.field_1773.method_19418()
        if (!cam.method_19332()) return null
        val camPos = cam.method_19326()

        // Body origin in world space
        val origin = Vector3d(
            camPos.field_1352 + bodyMatrix.m30(),
            camPos.field_1351 + bodyMatrix.m31(),
            camPos.field_1350 + bodyMatrix.m32()
        )
        // An origin far from the entity's position is not simulated.
        val expected = entity.method_30950(partialTick)
        // The limit is 3 blocks compared squared: an origin 4 blocks away gives 16 > 9, so no
        // frame is built.
        if (origin.distanceSquared(expected.field_1352, expected.field_1351, expected.field_1350) > 3.0 * 3.0) return null
        // Only simulate within range of the camera.
        val maxDistance = TailPhysicsParams.SIMULATE_MAX_DISTANCE.toDouble()
        if (expected.method_1025(camPos) > maxDistance * maxDistance) return null
        // A degenerate or mirrored matrix also gives null, and that render uses the static pose.
        val basis = bodyBasis(bodyMatrix) ?: return null
        val bodyRot = basis.first
        val bodyScale = basis.second

        // The time value is ticks plus partial tick over 20; 100 ticks with 0.5 partial gives
        // 5.025.
        return TailPhysicsSim.Frame(
            entity.method_37908(),
            entity,
            origin,
            bodyRot,
            bodyScale,
            bodyScale * modelScale,
            Vector3d(origin).add(attachLocal(profile, bodyRot, bodyScale)),
            (entity.field_6012 + partialTick) / 20.0,
            entity.method_5624(),
            entity.method_18276()
        )
    }

    /** Frame for a static pose: a fixed upright body, no attached entity. */
    private fun staticFrameFor(
        entity: class_1657, profile: TailProfile, modelScale: Float, partialTick: Float
    ): TailPhysicsSim.Frame {
        // Upright body, no yaw, at the vanilla player-model scale.
        val bodyRot = Quaternionf().rotationX(Math.PI.toFloat())
        val bodyScale = 15f / 16f
        val origin = Vector3d()
        // With no world, no entity and the origin at zero, the attach point is just attachLocal's
        // offset.
        return TailPhysicsSim.Frame(
            null, null,
            origin,
            bodyRot, bodyScale,
            bodyScale * modelScale,
            Vector3d(origin).add(attachLocal(profile, bodyRot, bodyScale)),
            (entity.field_6012 + partialTick) / 20.0
        )
    }

    /**
     * The profile's attach point, given in pixels, rotated by [bodyRot] and
     * scaled by [bodyScale].
     */
    private fun attachLocal(profile: TailProfile, bodyRot: Quaternionf, bodyScale: Float): Vector3f {
        val attach = TailPhysicsParams.attachOf(profile)
        // An attach of (0, 16, 0) becomes (0, 1, 0), is rotated, and at bodyScale 0.9375 ends with
        // length 0.9375.
        return bodyRot.transform(Vector3f(attach[0], attach[1], attach[2]).div(16f)).mul(bodyScale)
    }

    /** The body's orientation and scale from the rotation submatrix, or null
     *  when the matrix is degenerate or mirrored. */
    private fun bodyBasis(bodyMatrix: Matrix4f): Pair<Quaternionf, Float>? {
        val ex = Vector3f(bodyMatrix.m00(), bodyMatrix.m01(), bodyMatrix.m02())
        val ey = Vector3f(bodyMatrix.m10(), bodyMatrix.m11(), bodyMatrix.m12())
        val ez = Vector3f(bodyMatrix.m20(), bodyMatrix.m21(), bodyMatrix.m22())
        // Scale is the length of the first row alone, and all three rows are divided by it; below
        // 1e-5 the matrix counts as degenerate.
        val bodyScale = ex.length()
        if (bodyScale < 1e-5f) return null
        ex.div(bodyScale); ey.div(bodyScale); ez.div(bodyScale)
        // The triple product is positive only for a right-handed basis, so zero or negative
        // returns null.
        if (Vector3f(ex).cross(ey).dot(ez) <= 0f) return null
        return Quaternionf().setFromNormalized(Matrix3f(ex, ey, ez)) to bodyScale
    }

    /**
     * Reuses the stored sim only when its chain model and profile are the same instances (===);
     * any new instance replaces it with a fresh sim, which starts its motion state over.
     */
    private fun simFor(
        player: UUID,
        model: class_2960,
        chainModel: TailChainModel,
        profile: TailProfile
    ): TailPhysicsSim {
        val byModel = sims.getOrPut(player) { hashMapOf() }
        val sim = byModel[model]
        if (sim != null && sim.model === chainModel && sim.profile === profile) return sim
        return TailPhysicsSim(chainModel, profile).also { byModel[model] = it }
    }

    /** The live simulation for a shadow-pass render, or null when none
     *  matching has been built. */
    private fun liveSimFor(
        player: UUID,
        model: class_2960,
        chainModel: TailChainModel,
        profile: TailProfile
    ): TailPhysicsSim? {
        // Never creates a sim, so shadow-pass renders add no entries to sims.
        val sim = sims[player]?.get(model) ?: return null
        return sim.takeIf { it.model === chainModel && it.profile === profile }
    }

    /**
     * Same identity check as simFor, but the key is the model alone.
     */
    private fun staticSimFor(
        model: class_2960, chainModel: TailChainModel, profile: TailProfile
    ): TailPhysicsSim {
        val sim = staticSims[model]
        if (sim != null && sim.model === chainModel && sim.profile === profile) return sim
        return TailPhysicsSim(chainModel, profile).also { staticSims[model] = it }
    }

    /** Evicts sims not seen for a while; checked every 300 renders. */
    private fun purgeOccasionally() {
        // If PURGE_AFTER_SECONDS were 30, the cutoff would be 30,000,000,000 ns before now.
        if (++rendersSincePurge < 300) return
        rendersSincePurge = 0
        val cutoff = System.nanoTime() - (TailPhysicsParams.PURGE_AFTER_SECONDS * 1_000_000_000L).toLong()
        val players = sims.entries.iterator()
        while (players.hasNext()) {
            val byModel = players.next().value
            // Players left with no sims are removed through the iterator, which avoids a
            // concurrent modification error.
            byModel.values.removeIf { it.lastSeenNanos < cutoff }
            if (byModel.isEmpty()) players.remove()
        }
    }

    /** Drops all simulation state. */
    fun clear() {
        // rendersSincePurge and loggedFailure keep their values.
        sims.clear()
        staticSims.clear()
    }
}
