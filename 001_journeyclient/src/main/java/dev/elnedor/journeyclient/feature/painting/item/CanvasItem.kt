/*
 * Turns a canvas item into a hung canvas entity and shows its art on the item's name and tooltip.
 * `useOn` refuses floors, ceilings and forbidden spots. It sizes the entity from the stack's art,
 * then checks that the entity fits. The rest runs only on the server: permission, the gallery
 * lookup of the picture, copying art and history onto the entity, and spawning it. The client only
 * shrinks the stack as a prediction, and `refuse` resyncs the inventory when the server disagrees.
 * The companion holds one bounded set of logged pictures, shared by every instance.
 */
package dev.elnedor.journeyclient.feature.painting.item

import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasHistory
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import dev.elnedor.journeyclient.feature.painting.canvas.PictureId
import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import dev.elnedor.journeyclient.feature.painting.server.CanvasGallery
import dev.elnedor.journeyclient.feature.painting.server.PaintingPermissions
import java.util.function.Consumer
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.item.component.TooltipDisplay
import net.minecraft.world.item.context.UseOnContext
import net.minecraft.world.level.gameevent.GameEvent
import org.slf4j.LoggerFactory

/**
 * A canvas as an item. Its artwork travels with it as the
 * [dev.elnedor.journeyclient.feature.painting.PaintingContent.CANVAS_ART] component, and using it on a wall hangs
 * it as a canvas entity.
 */
class CanvasItem(properties: Properties) : Item(properties) {

    /**
     * Hang a canvas against [UseOnContext.getClickedFace] with whatever art the stack carries. Floors and
     * ceilings are refused, as are spots the player may not use.
     */
    override fun useOn(context: UseOnContext): InteractionResult {
        val face = context.clickedFace
        // The canvas goes in the block in front of the clicked face, not the clicked block.
        val pos = context.clickedPos.relative(face)
        val player: Player? = context.player
        val stack = context.itemInHand

        // A vertical axis means an up or down face, so only wall faces get past here.
        if (face.axis.isVertical || (player != null && !player.mayUseItemAt(pos, face, stack))) return InteractionResult.FAIL

        val level = context.level
        val art = stack.get(PaintingContent.CANVAS_ART)
            ?.takeIf { it.width in 1..CanvasPixels.MAX_SIDE_BLOCKS && it.height in 1..CanvasPixels.MAX_SIDE_BLOCKS }
        val canvas = CanvasEntity(level, pos, face, art?.width ?: 1, art?.height ?: 1)
        // Apply the stack's entity configuration to the new canvas, as vanilla placement does.
        EntityType.createDefaultStackConfig(level, stack, player).accept(canvas)
        if (!canvas.survives()) {
            // No room to hang it here; tell the player the size it needs.
            if (player is ServerPlayer && art != null) player.sendOverlayMessage(Component.translatable("journeyclient.painting.no_room", art.width, art.height))
            // Returns without shrinking the stack, so nothing is spent when there is no room.
            return InteractionResult.CONSUME
        }

        // Only the server may reject from here on. The client goes straight to shrinking the stack
        // and returns `SUCCESS`.
        if (!level.isClientSide) {
            if (player is ServerPlayer && !PaintingPermissions.canPlace(player, canvas)) return refuse(player, "journeyclient.painting.no_edit_permission")

            // The art names its picture, which lives in the gallery rather than in the stack. It is looked up
            // before anything is spent: a picture the gallery does not hold in the canvas's size leaves the
            // canvas unhung.
            var painted: CanvasPixels? = null
            art?.picture?.let { picture ->
                painted = CanvasGallery.current?.load(picture)?.decode()
                    ?.takeIf { it.width == canvas.pixels.width && it.height == canvas.pixels.height }
                if (painted == null) {
                    // Log each missing picture once, up to a limit.
                    if (reported.size < MAX_REPORTED && reported.add(picture)) {
                        LOGGER.warn("Canvas item used at {} names picture {}, which the gallery does not hold in that size", pos, picture)
                    }
                    // A player who is not a `ServerPlayer`, or no player at all, gets `FAIL` with
                    // no message.
                    return if (player is ServerPlayer) refuse(player, "journeyclient.painting.picture_missing") else InteractionResult.FAIL
                }
            }
            // `painted` stays null when the art names no picture.
            art?.let { canvas.loadArt(it, painted) }
            // The stack's history follows the canvas onto the wall, and a stack without one starts
            // from `EMPTY`.
            canvas.history = stack.get(PaintingContent.CANVAS_HISTORY) ?: CanvasHistory.EMPTY
            // Hanging is recorded only for painted canvases hung by a server player.
            if (player is ServerPlayer && art != null) canvas.record(player, CanvasHistory.Action.HUNG)
            canvas.playPlacementSound()
            level.gameEvent(player, GameEvent.ENTITY_PLACE, canvas.position())
            // The entity is spawned last, after its art, history and sound are set.
            level.addFreshEntity(canvas)
        }
        // Runs on both sides, so the client shows the stack shrinking before the server confirms.
        stack.shrink(1)
        return InteractionResult.SUCCESS
    }

    /** Tell the player what refused them, and bring their inventory back into line with the server. */
    private fun refuse(player: ServerPlayer, message: String): InteractionResult {
        player.sendOverlayMessage(Component.translatable(message))
        // Resync the inventory, since the client may have predicted the canvas being used.
        player.inventoryMenu.sendAllDataToRemote()
        // Returning `FAIL` also leaves the stack untouched, since the shrink is never reached.
        return InteractionResult.FAIL
    }

    /** The signature's title, when it has one, names the item. */
    override fun getName(stack: ItemStack): Component = stack.get(PaintingContent.CANVAS_ART)?.signature?.title
        ?.takeIf { it.isNotBlank() }?.let(Component::literal) ?: super.getName(stack)

    override fun appendHoverText(
        stack: ItemStack, context: TooltipContext, display: TooltipDisplay, builder: Consumer<Component>, flag: TooltipFlag,
    ) {
        // Blank canvases show no extra lines.
        val art = stack.get(PaintingContent.CANVAS_ART) ?: return
        fun line(key: String, vararg args: Any) = builder.accept(Component.translatable(key, *args).withStyle(ChatFormatting.GRAY))
        // Author and generation appear only for signed art. Negative generations fall into key 0.
        art.signature?.let {
            line("journeyclient.painting.tooltip.author", it.author)
            // Generations past 2 share the last key.
            line("journeyclient.painting.tooltip.generation.${it.generation.coerceIn(0, CanvasArt.Signature.MAX_GENERATION)}")
        }
        // Size, glow and waxed lines appear for any painted canvas, signed or not.
        line("journeyclient.painting.tooltip.size", art.width, art.height)
        if (art.glow) line("journeyclient.painting.tooltip.glow")
        if (art.waxed) line("journeyclient.painting.tooltip.waxed")
    }

    private companion object {
        private val LOGGER = LoggerFactory.getLogger("JourneyClient/Painting")

        /** Pictures already logged, so a stuck canvas does not log the same line on every click. */
        private val reported = HashSet<PictureId>()

        /** Upper bound on the size of [reported]. */
        private const val MAX_REPORTED = 256
    }
}
