/*
 * Handles server-side tool use on wall canvas entities. use dispatches on the held item: the
 * painting tool opens the editor at once, and every other tool must first pass mayChange, which
 * checks edit permission and then the canvas's lock. Honeycomb and the two ink sacs change a flag
 * on the canvas, record a history action and then call finish for the sound, item use and overlay
 * message. Shears go through split, which builds one-block pieces and puts them in place of the
 * original.
 */
package dev.elnedor.journeyclient.feature.painting.server

import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasGeometry
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasHistory
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import dev.elnedor.journeyclient.feature.painting.canvas.PictureId
import dev.elnedor.journeyclient.feature.painting.canvas.WallRect
import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items

/**
 * Server-side handling of tool interactions with wall canvases.
 */
object CanvasInteractions {
    /** Client-side callback for a seen picture; null until set. */
    @Volatile
    var clientPictureSeen: ((PictureId, Int, CanvasPixels) -> Unit)? = null

    /** Client-side callback for the joining gesture on a canvas; null until set. */
    var clientJoinGesture: ((CanvasEntity) -> Unit)? = null

    /** Whether the stack is one of the items handled on a canvas. */
    fun isTool(stack: ItemStack): Boolean =
        stack.`is`(PaintingContent.PAINTING_TOOL) ||
            stack.`is`(PaintingContent.JOINING_ITEM) ||
            stack.`is`(Items.HONEYCOMB) ||
            stack.`is`(Items.GLOW_INK_SAC) ||
            stack.`is`(Items.INK_SAC) ||
            stack.`is`(Items.SHEARS)

    /** Interact with a wall canvas. */
    fun use(player: ServerPlayer, canvas: CanvasEntity, stack: ItemStack, hand: InteractionHand) {
        // This check runs before mayChange, so the editor opens without the permission and lock
        // checks made here.
        if (stack.`is`(PaintingContent.PAINTING_TOOL)) {
            CanvasEditing.open(player, canvas)
            return
        }

        if (!mayChange(player, canvas)) return

        when {
            stack.`is`(Items.HONEYCOMB) -> {
                canvas.waxed = true
                canvas.record(player, CanvasHistory.Action.WAXED)
                finish(player, canvas, stack, SoundEvents.HONEYCOMB_WAX_ON.value(), "journeyclient.painting.waxed")
            }

            // Glow ink acts only on a canvas that is not glowing yet, so using it again plays no
            // sound and uses up no item.
            stack.`is`(Items.GLOW_INK_SAC) -> if (!canvas.glowInk) {
                canvas.glowInk = true
                canvas.record(player, CanvasHistory.Action.GLOW)
                finish(player, canvas, stack, SoundEvents.GLOW_INK_SAC_USE, null)
            }

            // An ink sac only undoes glow ink. Both directions record the same GLOW action.
            stack.`is`(Items.INK_SAC) -> if (canvas.glowInk) {
                canvas.glowInk = false
                canvas.record(player, CanvasHistory.Action.GLOW)
                finish(player, canvas, stack, SoundEvents.INK_SAC_USE, null)
            }

            stack.`is`(Items.SHEARS) -> split(player, canvas, stack, hand)
        }
    }

    /**
     * [PaintingPermissions.canEdit], plus the canvas's own seals.
     */
    fun mayChange(player: ServerPlayer, canvas: CanvasEntity, tell: Boolean = true): Boolean {
        // Permission is checked before the lock, so a player without permission on a locked canvas
        // gets the no_edit_permission key, not the lock message. The unlocked branch returns true
        // directly from inside the when.
        val key = when {
            !PaintingPermissions.canEdit(player, canvas) -> "journeyclient.painting.no_edit_permission"
            !canvas.locked -> return true
            else -> lockedMessage(canvas)
        }
        // Passing tell = false lets callers test the rule without showing the player anything.
        if (tell) player.sendOverlayMessage(Component.translatable(key))
        return false
    }

    /** The refusal for a sealed canvas. */
    fun lockedMessage(canvas: CanvasEntity): String =
        if (canvas.signature != null) "journeyclient.painting.locked.signed"
        else "journeyclient.painting.locked.waxed"

    private fun finish(player: ServerPlayer, canvas: CanvasEntity, stack: ItemStack, sound: SoundEvent, message: String?) {
        // The null player argument makes the sound play for everyone nearby, including the user,
        // at the canvas's block.
        player.level().playSound(null, canvas.blockPosition(), sound, SoundSource.PLAYERS, 1f, 1f)
        // Players with infinite materials keep their item. A null message skips the overlay.
        if (!player.hasInfiniteMaterials()) stack.shrink(1)
        if (message != null) player.sendOverlayMessage(Component.translatable(message))
    }

    /** Shears split a canvas into its blocks. */
    private fun split(player: ServerPlayer, canvasEntity: CanvasEntity, shears: ItemStack, hand: InteractionHand) {
        val rect = canvasEntity.wallRect()
        // A one-block canvas cannot be split further, so the shears take no damage.
        if (rect.area == 1) {
            player.sendOverlayMessage(Component.translatable("journeyclient.painting.split.single"))
            return
        }

        val level = player.level()
        val facing = canvasEntity.direction
        val sign = CanvasEntity.viewRightSign(facing)
        // Each block covers 16 pixels per side, so the cell in column 2, row 1 is cropped starting
        // at x = 32, y = 16.
        val span = CanvasPixels.PIXELS_PER_BLOCK

        // If one of the pieces fails to spawn, the pieces already added are removed again and the
        // canvas stays whole, with its history as it was.
        val historyBefore = canvasEntity.history
        canvasEntity.record(player, CanvasHistory.Action.SPLIT)
        val pieces = ArrayList<CanvasEntity>(rect.area)
        for (row in 0 until rect.height) {
            for (column in 0 until rect.width) {
                val cell = WallRect(rect.plane, rect.left + column, rect.top + row, 1, 1)
                val (h, y) = CanvasGeometry.anchorOf(cell, sign)
                // rect.plane is the fixed wall coordinate: Z for a canvas facing along Z,
                // otherwise X. The horizontal anchor h goes into the other axis.
                val pos = if (facing.axis == Direction.Axis.Z) {
                    BlockPos(h, y, rect.plane)
                } else {
                    BlockPos(rect.plane, y, h)
                }

                // Every piece keeps the original facing and is one block wide and one block tall.
                val piece = CanvasEntity(level, pos, facing, 1, 1)
                // Each piece gets its own cell of the pixels.
                piece.setPixels(canvasEntity.pixels.crop(column * span, row * span, span, span))
                piece.glowInk = canvasEntity.glowInk
                // Each piece keeps the canvas's history.
                piece.history = canvasEntity.history
                pieces.add(piece)
            }
        }

        // Only pieces the level actually accepted go into this list, so a rollback discards just
        // those.
        val added = ArrayList<CanvasEntity>(pieces.size)
        for (piece in pieces) {
            if (!level.addFreshEntity(piece)) {
                added.forEach { it.discard() }
                canvasEntity.history = historyBefore
                return
            }
            added.add(piece)
        }

        // The original is removed only once every piece has been added.
        canvasEntity.discard()

        // The sound uses the position of the discarded canvas, which is still readable after
        // discard.
        level.playSound(null, canvasEntity.blockPosition(), SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 1f, 1f)
        shears.hurtAndBreak(1, player, hand)
        // The count equals width times height, so a 2 by 3 canvas reports 6 pieces.
        player.sendOverlayMessage(Component.translatable("journeyclient.painting.split.done", pieces.size))
    }
}
