/*
 * Decides whether a server player may edit, break or place a canvas by checking every block
 * position the canvas covers. The three public checks differ only in which configured Flan
 * permission string they hand to one shared routine. That routine rejects spectators first, then
 * requires each block to pass the level's own interaction check and, when Flan is present, the
 * Flan check too.
 */
package dev.elnedor.journeyclient.feature.painting.server

import dev.elnedor.journeyclient.feature.painting.PaintingConfig
import dev.elnedor.journeyclient.feature.painting.compat.FlanPermissions
import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.core.BlockPos
import net.minecraft.resources.Identifier
import net.minecraft.server.level.ServerPlayer
import org.slf4j.LoggerFactory

/**
 * Who may place, edit or break canvases, decided from the blocks the hanging entity covers.
 *
 * Every covered block must pass vanilla's interaction check, and, when Flan is loaded, the configured Flan
 * permission as well. Without Flan, vanilla's check passing is all we ask.
 */
internal object PaintingPermissions {

    private val logger = LoggerFactory.getLogger("JourneyClient/Painting")

    /**
     * Looked up on the first permission check and reused for the rest of the server's lifetime.
     */
    private val flanLoaded: Boolean by lazy { FabricLoader.getInstance().isModLoaded("flan") }

    fun canEdit(player: ServerPlayer, canvas: CanvasEntity): Boolean =
        allowed(player, canvas.coveredBlocks(), PaintingConfig.current.flanEditPermission)

    fun canBreak(player: ServerPlayer, canvas: CanvasEntity): Boolean =
        allowed(player, canvas.coveredBlocks(), PaintingConfig.current.flanBreakPermission)

    /** Placing is checked against the edit permission. */
    fun canPlace(player: ServerPlayer, canvas: CanvasEntity): Boolean =
        allowed(player, canvas.coveredBlocks(), PaintingConfig.current.flanEditPermission)

    /**
     * Returns false at the first block that fails either check, so a canvas is allowed only if all
     * of its blocks pass. An empty block list passes, as long as the player is not a spectator and
     * the permission id is usable.
     */
    private fun allowed(
        player: ServerPlayer,
        blocks: List<BlockPos>,
        permission: String,
    ): Boolean {
        // Spectators may never act on a canvas.
        if (player.isSpectator) {
            return false
        }

        val level = player.level()
        // The permission string is parsed only when Flan is loaded, so a malformed value has no
        // effect without Flan. With Flan, a value that tryParse rejects denies every canvas action
        // and logs an error on each check.
        val flanPermission = if (flanLoaded) {
            Identifier.tryParse(permission) ?: run {
                logger.error("'{}' in painting.json is not a valid Flan permission id; denying canvas actions", permission)
                return false
            }
        } else {
            null
        }

        for (pos in blocks) {
            if (!level.mayInteract(player, pos)) {
                return false
            }
            // flanPermission is null exactly when Flan is absent, which skips this check.
            if (flanPermission != null && !FlanPermissions.canInteract(player, pos, flanPermission)) {
                return false
            }
        }
        return true
    }
}
