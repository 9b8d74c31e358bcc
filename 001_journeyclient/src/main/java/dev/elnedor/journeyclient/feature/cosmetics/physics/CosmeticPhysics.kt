/*
 * Renders physics-driven cosmetic parts on a player and keeps the tail sims that pose them. Each
 * render call attaches to the given model part, snapshots the body matrix and picks one of three
 * sims: the player's per-model sim stepped with a fresh frame, that same sim reused without
 * stepping, or a shared static sim posed at a fixed half-turn. The chosen sim writes its pose
 * after the keyframed pose is reset, and then the baked model is drawn. Cached sims are kept only
 * while their chain model and profile are the same instances, so a change to either rebuilds them.
 * Player sims are swept by age on every 300th successful render; static sims are dropped only by
 * clear.
 */
package dev.elnedor.journeyclient.feature.cosmetics.physics

import com.mojang.blaze3d.vertex.PoseStack
import dev.elnedor.journeyclient.core.compat.IrisCompat
import dev.elnedor.journeyclient.core.resource.logger
import dev.elnedor.journeyclient.feature.cosmetics.bedrock.BedrockModels
import dev.elnedor.journeyclient.feature.cosmetics.bedrock.BedrockRenderer
import dev.elnedor.journeyclient.feature.cosmetics.model.part.BedrockModelPart
import java.util.UUID
import kotlin.math.PI
import net.minecraft.client.Minecraft
import net.minecraft.client.model.geom.ModelPart
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.resources.Identifier
import net.minecraft.world.entity.player.Player
import org.joml.Matrix3f
import org.joml.Matrix4f
import org.joml.Quaternionf
import org.joml.Vector3d
import org.joml.Vector3f

/**
 * Entry point for a physics cosmetic part: renders the tail model with its
 * chains posed by a [TailPhysicsSim] instead of keyframes, and the per-frame
 * driver for that sim:
 *  - builds the [TailPhysicsSim.Frame] from the main camera, the entity and the
 *    body matrix. In the shadow pass no frame is built; the player's live sim is
 *    reused with the body rotation it last saw.
 *  - without a frame or a live sim, a shared static sim per model is posed at a
 *    fixed body orientation.
 *  - holds the per-player sims (keyed by player UUID + model id, swept in
 *    [purgeOccasionally]).
 */
internal object CosmeticPhysics {

    /**
     * Per-player map from model id to that player's sim; a whole player entry is removed when a
     * render throws or when the purge empties it.
     */
    private val sims = HashMap<UUID, HashMap<Identifier, TailPhysicsSim>>()

    /** Sims for parts rendered without a live frame, shared by model id and not tied to any player. */
    private val staticSims = HashMap<Identifier, TailPhysicsSim>()
    /**
     * Successful renders since the last sweep; purgeOccasionally resets it to zero when it reaches
     * 300.
     */
    private var rendersSincePurge = 0

    /** Set once a render failure has been logged. */
    private var loggedFailure = false

    /** @return whether the physics render ran; false means "fall back to the keyframed bake". */
    fun render(
        entity: Player,
        part: BedrockModelPart,
        attachTo: ModelPart,
        poseStack: PoseStack,
        collector: SubmitNodeCollector,
        packedLight: Int,
        partialTick: Float,
    ): Boolean {
        // Returns before pushPose, so this path needs no popPose.
        val profile = part.physics ?: return false
        poseStack.pushPose()
        // The early returns inside this try still run the finally block, so the pose stack stays
        // balanced.
        return try {
            attachTo.translateAndRotate(poseStack)
            // Snapshot the body's matrix before the part's own translate and scale.
            val bodyMatrix = Matrix4f(poseStack.last().pose())
            // The combined scale is applied to the pose stack below and is also passed to the
            // frame builders as the model scale.
            val scale = TailPhysicsParams.scaleOf(profile) * part.scale
            // The shadow pass builds no frame of its own.
            val shadowPass = IrisCompat.isRenderingShadowPass()
            // Outside the shadow pass, live is always null, so a null frame (other level,
            // uninitialized camera, too far) falls through to the static sim.
            val frame = if (shadowPass) null else frameFor(entity, bodyMatrix, profile, scale, partialTick)
            val attach = TailPhysicsParams.attachOf(profile)
            // The attach offset is divided by 16 and applied after the body snapshot, so
            // bodyMatrix excludes it and attachLocal adds it again in sim space.
            poseStack.translate(attach[0] / 16.0f, attach[1] / 16.0f, attach[2] / 16.0f)
            poseStack.scale(scale, scale, scale)
            val model = TailChainModels.get(part.model, part.animation, TailPhysicsParams.rootBoneOf(profile)) ?: return false
            val baked = BedrockModels.bakedOf(part.model) ?: return false
            // In the shadow pass, reuse the player's sim if it still matches this chain model and profile.
            val live = if (shadowPass) liveSimFor(entity.uuid, part.model, model, profile) else null
            val sim: TailPhysicsSim
            val poseRot: Quaternionf?
            if (frame != null) {
                // Replaces the cached sim if its chain model or profile is a different instance.
                sim = simFor(entity.uuid, part.model, model, profile)
                sim.update(frame)
                poseRot = frame.bodyRot
            } else if (live != null) {
                // No frame this pass: pose the live sim with the body rotation it last saw.
                sim = live
                poseRot = live.lastBodyRot
            } else {
                // No frame and no live sim: pose the shared static sim at a fixed orientation.
                val staticFrame = staticFrameFor(entity, profile, scale, partialTick)
                sim = staticSimFor(part.model, model, profile)
                // The static sim is posed rather than stepped, so it holds no motion between
                // calls.
                sim.poseStatic(staticFrame)
                poseRot = staticFrame.bodyRot
            }
            // Reset the keyframed pose before the sim writes the chain pose.
            BedrockModels.posableOf(part.model)?.setDefault()
            sim.writePose(poseRot)
            BedrockRenderer.renderPosed(baked, part.texture, poseStack, collector, packedLight, part.emissive, part.translucent)
            // Counted only on the success path, so failed renders never trigger a sweep.
            purgeOccasionally()
            true
        } catch (e: Exception) {
            // A broken physics entry must not take the model down with it - the
            // caller renders the keyframed bake. Drop the player's sims so they are
            // rebuilt; log when a sim was dropped or no failure has been logged yet.
            if (sims.remove(entity.uuid) != null || !loggedFailure) {
                logger.error("Physics cosmetic render failed for {}; falling back", entity.gameProfile.name(), e)
                loggedFailure = true
            }
            false
        } finally {
            poseStack.popPose()
        }
    }

    /**
     * Frame for a part with no live frame: model-local state with no level and
     * no player, at a fixed body orientation and scale.
     */
    private fun staticFrameFor(
        entity: Player,
        profile: TailProfile,
        modelScale: Float,
        partialTick: Float,
    ): TailPhysicsSim.Frame {
        // A half turn about X flips y and z: an attach of (0, 16, 0) becomes (0, 1, 0) after the
        // divide by 16, then (0, -1, 0) after the turn, then (0, -0.9375, 0) after the scale.
        val rot = Quaternionf().rotationX(PI.toFloat())
        val scale = 0.9375f
        val origin = Vector3d()
        val attachLocal = attachLocal(profile, rot, scale)
        val tip = Vector3d(origin).add(attachLocal.x.toDouble(), attachLocal.y.toDouble(), attachLocal.z.toDouble())
        return TailPhysicsSim.Frame(
            null,
            null,
            origin,
            rot,
            scale,
            scale * modelScale,
            tip,
            (entity.tickCount + partialTick) / 20.0,
        )
    }

    /** Model-local attach point in sim units - shared by both frame builders. */
    private fun attachLocal(profile: TailProfile, bodyRot: Quaternionf, bodyScale: Float): Vector3f {
        // The attach array is read as x, y, z at indices 0 to 2.
        val attach = TailPhysicsParams.attachOf(profile)
        // The offset is divided by 16, rotated by the body, then scaled, in that order.
        return bodyRot.transform(Vector3f(attach[0], attach[1], attach[2]).div(16.0f)).mul(bodyScale)
    }

    private fun frameFor(
        entity: Player,
        bodyMatrix: Matrix4f,
        profile: TailProfile,
        modelScale: Float,
        partialTick: Float,
    ): TailPhysicsSim.Frame? {
        // Only entities in the client's level, seen through the main camera, get a frame.
        val mc = Minecraft.getInstance()
        val level = entity.level()
        // Reference comparison: only the very level instance the client holds qualifies.
        if (level !== mc.level) return null
        val camera = mc.gameRenderer.mainCamera()
        if (!camera.isInitialized) return null

        val camPos = camera.position()
        // The pose matrix is camera-relative; add the camera position to get world space.
        val origin = Vector3d(
            camPos.x + bodyMatrix.m30(),
            camPos.y + bodyMatrix.m31(),
            camPos.z + bodyMatrix.m32(),
        )

        // Bail if the body origin is far from the entity's interpolated position,
        // or if the entity is beyond the simulation range.
        val interpolated = entity.getPosition(partialTick)
        // The squared distance is compared with 9, so the frame is rejected when the origin is
        // more than 3 units away; an offset of (2, 2, 2) gives 12 and bails.
        if (origin.distanceSquared(interpolated.x, interpolated.y, interpolated.z) > 9.0) return null
        val maxDist = TailPhysicsParams.SIMULATE_MAX_DISTANCE
        // Both sides are squared to avoid a square root.
        if (interpolated.distanceToSqr(camPos) > maxDist * maxDist) return null

        // A degenerate or mirrored body matrix yields no frame, so the static branch is used.
        val (bodyRot, bodyScale) = bodyBasis(bodyMatrix) ?: return null

        // The world attach point is the body origin plus the rotated, scaled local attach offset.
        val attachWorld = Vector3d(origin).add(attachLocal(profile, bodyRot, bodyScale).let {
            Vector3d(it.x.toDouble(), it.y.toDouble(), it.z.toDouble())
        })

        return TailPhysicsSim.Frame(
            level,
            entity,
            origin,
            bodyRot,
            bodyScale,
            bodyScale * modelScale,
            attachWorld,
            (entity.tickCount + partialTick) / 20.0,
            entity.isSprinting,
            entity.isCrouching,
        )
    }

    /**
     * Rotation basis + scale of the matrix's linear part, with the scale taken
     * from the x axis. Returns null for a degenerate or mirrored basis.
     */
    private fun bodyBasis(bodyMatrix: Matrix4f): Pair<Quaternionf, Float>? {
        // JOML mNM is column N, row M, so bx, by and bz are the images of the x, y and z axes.
        val bx = Vector3f(bodyMatrix.m00(), bodyMatrix.m01(), bodyMatrix.m02())
        val by = Vector3f(bodyMatrix.m10(), bodyMatrix.m11(), bodyMatrix.m12())
        val bz = Vector3f(bodyMatrix.m20(), bodyMatrix.m21(), bodyMatrix.m22())
        val sx = bx.length()
        if (sx < 1e-5f) return null
        // All three axes are divided by the x length; for a uniform scale of 2, sx is 2 and the
        // basis comes out orthonormal.
        bx.div(sx)
        by.div(sx)
        bz.div(sx)
        // A positive triple product means a right-handed basis; bx = (-1, 0, 0), by = (0, 1, 0),
        // bz = (0, 0, 1) gives -1 and is rejected.
        if (Vector3f(bx).cross(by).dot(bz) <= 0.0f) return null // mirrored basis
        val bodyRot = Quaternionf().setFromNormalized(Matrix3f(bx, by, bz))
        return bodyRot to sx
    }

    private fun simFor(
        player: UUID,
        model: Identifier,
        chainModel: TailChainModel,
        profile: TailProfile,
    ): TailPhysicsSim {
        // Creates an empty per-model map the first time a player is seen.
        val byModel = sims.getOrPut(player) { HashMap() }
        val existing = byModel[model]
        // A different chain model or profile invalidates the sim's state.
        if (existing != null && existing.model === chainModel && existing.profile === profile) return existing
        // The new sim overwrites the stale one under the same model id, discarding its state.
        return TailPhysicsSim(chainModel, profile).also { byModel[model] = it }
    }

    /**
     * A player's existing sim for this model, only if it was built from this
     * chain model and profile. Never creates one.
     */
    private fun liveSimFor(
        player: UUID,
        model: Identifier,
        chainModel: TailChainModel,
        profile: TailProfile,
    ): TailPhysicsSim? =
        sims[player]?.get(model)?.takeIf { it.model === chainModel && it.profile === profile }

    /** Cached shared sim for a static physics part - not tied to any player. */
    private fun staticSimFor(
        model: Identifier,
        chainModel: TailChainModel,
        profile: TailProfile,
    ): TailPhysicsSim {
        val existing = staticSims[model]
        if (existing != null && existing.model === chainModel && existing.profile === profile) return existing
        // Replaces a static sim whose chain model or profile instance has changed.
        return TailPhysicsSim(chainModel, profile).also { staticSims[model] = it }
    }

    private fun purgeOccasionally() {
        rendersSincePurge++
        if (rendersSincePurge < 300) return
        rendersSincePurge = 0
        // The cutoff is PURGE_AFTER_SECONDS back from now in nanoseconds, so with a value of 30
        // any sim last seen more than 3e10 ns ago is removed.
        val cutoff = System.nanoTime() - (TailPhysicsParams.PURGE_AFTER_SECONDS * 1_000_000_000L).toLong()
        // An explicit iterator lets emptied player entries be removed during the loop.
        val players = sims.entries.iterator()
        while (players.hasNext()) {
            val byModel = players.next().value
            byModel.values.removeIf { it.lastSeenNanos < cutoff }
            if (byModel.isEmpty()) players.remove()
        }
    }

    /** Drops all player and static sims. */
    fun clear() {
        sims.clear()
        // Static sims are removed only here; the periodic sweep never touches them.
        staticSims.clear()
    }
}
