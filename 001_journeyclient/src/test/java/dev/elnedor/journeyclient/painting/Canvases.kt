/*
 * Test support for the painting tests: the player and level of the open world, a stone wall to hang canvases on,
 * and the player's actions on it.
 */
package dev.elnedor.journeyclient.painting

import dev.elnedor.journeyclient.feature.painting.PaintingContent

import dev.elnedor.journeyclient.World
import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.network.chat.TranslatableContents
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.GameType
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3

/** The wall stands at z = [WALL_Z]; a canvas used on its north face hangs at z = 4, facing north. */
object Canvases {
    const val WALL_Z = 5

    val player: ServerPlayer get() = World.server.playerList.getPlayer(World.minecraft.player!!.uuid)!!
    val level: ServerLevel get() = World.server.overworld()

    /** Runs a command as the player, with the operator [permission] level. */
    fun command(text: String, permission: Int = 4): Int {
        World.server.setOperator(player.scoreboardName, permission)
        return World.server.commands.performPrefixedCommand(player.createCommandSourceStack(), text)
    }

    /** Builds the stone wall over x in [xs], y in [ys]; removes canvases and drops left by earlier tests. */
    fun wall(xs: IntRange = -4..4, ys: IntRange = 64..67) {
        level.allEntities.filter { it is CanvasEntity || it is ItemEntity }.forEach { it.discard() }
        player.setGameMode(GameType.SURVIVAL)
        for (x in xs) for (y in ys) command("setblock $x $y $WALL_Z minecraft:stone")
        World.tick()
    }

    /** Uses [stack] on the face of the wall block at (x, y): the canvas goes in front of it. */
    fun useOn(x: Int, y: Int, stack: ItemStack, face: Direction = Direction.NORTH): InteractionResult {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack)
        val block = BlockPos(x, y, WALL_Z)
        val result = player.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult(Vec3.atCenterOf(block).relative(face, 0.5), face, block, false))
        World.tick()
        return result
    }

    /** Hangs [stack] at (x, y) and returns the new canvas. */
    fun hang(x: Int, y: Int, stack: ItemStack = ItemStack(PaintingContent.CANVAS)): CanvasEntity {
        val before = canvases().toSet()
        check(useOn(x, y, stack) == InteractionResult.SUCCESS) { "not hung: ${lastOverlay()}" }
        return (canvases() - before).single()
    }

    /** Right-clicks [canvas] holding [stack]. */
    fun use(canvas: CanvasEntity, stack: ItemStack): InteractionResult {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack)
        return player.interactOn(canvas, InteractionHand.MAIN_HAND).also { World.tick() }
    }

    /** Paints the top-left pixel of every block of [canvas] with [color]. */
    fun paint(canvas: CanvasEntity, color: Int = 0xFF3366CC.toInt()) {
        for (bx in 0 until canvas.widthBlocks) for (by in 0 until canvas.heightBlocks) canvas.pixels[bx * 16, by * 16] = color
        canvas.markPixelsChanged()
    }

    fun canvases(): List<CanvasEntity> = level.allEntities.filterIsInstance<CanvasEntity>().filter { it.isAlive }

    /** The client's copy of [canvas]. */
    fun clientCopy(canvas: CanvasEntity): CanvasEntity? = World.minecraft.level!!.getEntity(canvas.id) as? CanvasEntity

    /** The key of the player's latest action-bar message. */
    fun lastOverlay(): String? = (player.lastOverlayMessage()?.contents as? TranslatableContents)?.key
}
