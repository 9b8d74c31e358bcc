/*
 * Registers a `/canvas history` command, limited to gamemaster permission, that reports who has
 * worked on a canvas. `show` picks the target first: a hung canvas traced from the player's eye,
 * otherwise a painted canvas held in either hand. It then sends a heading with glow and waxed
 * markers, the signature if there is one, and one line per history entry, sorted newest activity
 * first. The command's result is the entry count, or 0 when no canvas is found.
 */
package dev.elnedor.journeyclient.feature.painting.server

import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasHistory
import dev.elnedor.journeyclient.feature.painting.entity.CanvasSweep
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.ChatFormatting
import net.minecraft.commands.CommandPermissionLevels
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.InteractionHand

object CanvasHistoryCommand {
    /**
     * Every message key lives under the `journeyclient.painting.history.` prefix, with the given
     * arguments filled in.
     */
    private fun text(key: String, vararg args: Any?) = Component.translatable("journeyclient.painting.history.$key", *args)

    /** How far the player's look is traced for a hung canvas. */
    private const val REACH = 16.0

    /**
     * Uses the server's default time zone, so the first and last times are shown in server-local
     * time.
     */
    private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault())

    fun register() {
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            dispatcher.register(
                Commands.literal("canvas")
                    .requires(Commands.hasPermission(CommandPermissionLevels.LEVEL_GAMEMASTERS))
                    .then(
                        Commands.literal("history").executes { ctx -> show(ctx.source) },
                    ),
            )
        }
    }

    private fun show(source: CommandSourceStack): Int {
        // Non-player sources such as the console make this throw, so the command fails for them.
        val player = source.playerOrException

        val level = player.level()
        val hung = CanvasSweep.lookedAt(level, player.eyePosition, player.lookAngle, REACH)
        // Hands are tried in enum order, main hand before off hand. Only a canvas item that
        // carries art qualifies.
        val held = InteractionHand.entries
            .map(player::getItemInHand)
            .firstOrNull { it.`is`(PaintingContent.CANVAS) && it.has(PaintingContent.CANVAS_ART) }

        // The canvas under the crosshair comes first, otherwise a painted canvas held in either hand.
        val heading: MutableComponent
        val signature: CanvasArt.Signature?
        val history: CanvasHistory
        if (hung != null) {
            val block = hung.blockPosition()
            heading = text("heading.hung", hung.widthBlocks, hung.heightBlocks, block.x, block.y, block.z)
                .flagged(hung.glowInk, hung.waxed)
            signature = hung.signature
            history = hung.history
        } else if (held != null) {
            // The filter above required CANVAS_ART, so this lookup has a value.
            val art = held.get(PaintingContent.CANVAS_ART)!!
            heading = text("heading.held", art.width, art.height)
                .flagged(art.glow, art.waxed)
            signature = art.signature
            // A held canvas with no history component is treated as having an empty history.
            history = held.get(PaintingContent.CANVAS_HISTORY) ?: CanvasHistory.EMPTY
        } else {
            source.sendFailure(text("none_found"))
            return 0
        }

        source.sendSuccess({ heading.withStyle(ChatFormatting.GOLD) }, false)

        if (signature != null) {
            // The generation is clamped to the three keys `generation.0` to `generation.2`. For
            // example, 5 maps to `generation.2` and -1 to `generation.0`.
            val generation = text("generation.${signature.generation.coerceIn(0, CanvasArt.Signature.MAX_GENERATION)}")
            source.sendSuccess({ text("signed", signature.title, signature.author, generation) }, false)
        }

        // With no entries, only this line follows the heading, and the command returns 0 even
        // though it succeeded.
        if (history.isEmpty) source.sendSuccess({ text("empty").withStyle(ChatFormatting.GRAY) }, false)

        for (entry in history.entries.sortedByDescending { it.last }) {
            val actions = Component.empty().withStyle(ChatFormatting.WHITE)
            // Actions are listed in enum declaration order, joined by the separator. Only PAINTED
            // takes an argument, the entry's edit count.
            CanvasHistory.Action.entries
                .filter { entry.did(it) }
                .forEachIndexed { i, action ->
                    if (i > 0) actions.append(text("separator"))
                    actions.append(
                        if (action == CanvasHistory.Action.PAINTED) Component.translatable(action.translationKey, entry.edits)
                        else Component.translatable(action.translationKey),
                    )
                }
            // The entry message takes the name, the actions, the first and last times formatted as
            // `yyyy-MM-dd HH:mm`, and the player as text.
            val line = text(
                "entry",
                Component.literal(entry.name).withStyle(ChatFormatting.YELLOW),
                actions,
                TIME.format(Instant.ofEpochMilli(entry.first)),
                TIME.format(Instant.ofEpochMilli(entry.last)),
                entry.player.toString(),
            ).withStyle(ChatFormatting.GRAY)
            source.sendSuccess({ line }, false)
        }

        return history.entries.size
    }

    /**
     * Glow wraps first and waxed wraps outermost, so a canvas with both flags gets
     * waxed(glow(heading)).
     */
    private fun MutableComponent.flagged(glow: Boolean, waxed: Boolean) =
        this
            .let { if (glow) text("heading.glow", it) else it }
            .let { if (waxed) text("heading.waxed", it) else it }
}
