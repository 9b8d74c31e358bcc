/*
 * Wraps Flan's claim check so that a broken link to its API becomes a denial rather than a crash.
 * canInteract forwards straight to ClaimHandler, catches any LinkageError, and uses one shared
 * flag so that only the first failure is reported.
 */
package dev.elnedor.journeyclient.feature.painting.compat

import io.github.flemmli97.flan.api.ClaimHandler
import net.minecraft.core.BlockPos
import net.minecraft.resources.Identifier
import net.minecraft.server.level.ServerPlayer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Part of the *optional* Flan interop: asks Flan's claim API whether a player may
 * act at a position. If that API does not link, the problem is logged once and
 * the action is denied.
 */
internal object FlanPermissions {

    private val logger: Logger = LoggerFactory.getLogger("JourneyClient/Painting")
    /**
     * Set by the first LinkageError and never cleared, so later failures skip the error log.
     */
    private var warned = false

    fun canInteract(player: ServerPlayer, pos: BlockPos, permission: Identifier): Boolean = try {
        ClaimHandler.canInteract(player, pos, permission)
    } catch (linkage: LinkageError) {
        if (!warned) {
            warned = true
            logger.error(
                "Flan's claim API is not the one Journey Client was built against; " +
                    "denying canvas actions until this is fixed", linkage,
            )
        }
        // Every linkage failure denies the action, whether or not it was the one that got logged.
        false
    }
}
