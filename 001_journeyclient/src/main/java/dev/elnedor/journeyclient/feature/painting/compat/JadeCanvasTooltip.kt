/*
 * Adds overlay lines for a canvas and does nothing unless the entity is a CanvasEntity with a
 * signature. The title is shown only when the entity has a custom name. The author line and a
 * generation line follow.
 */
package dev.elnedor.journeyclient.feature.painting.compat

import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import snownee.jade.api.EntityAccessor
import snownee.jade.api.IEntityComponentProvider
import snownee.jade.api.ITooltip
import snownee.jade.api.config.IPluginConfig

/**
 * Shows a canvas's signature on Jade's overlay. Registered from
 * [JadePaintingPlugin].
 */
object JadeCanvasTooltip : IEntityComponentProvider {

    override fun getUid(): Identifier = UID

    override fun appendTooltip(tooltip: ITooltip, accessor: EntityAccessor, config: IPluginConfig) {
        val canvas = accessor.entity as? CanvasEntity ?: return
        val sig: CanvasArt.Signature = canvas.signature ?: return

        if (accessor.entity.hasCustomName()) {
            tooltip.add(Component.literal(sig.title))
        }
        tooltip.add(Component.translatable("journeyclient.painting.tooltip.author", sig.author))
        // Clamping keeps the key within three translations, so generation 5 reads the ".2" key and
        // -1 reads the ".0" key.
        tooltip.add(Component.translatable("journeyclient.painting.tooltip.generation.${sig.generation.coerceIn(0, CanvasArt.Signature.MAX_GENERATION)}"))
    }

    /**
     * Built once when the object initialises, through PaintingContent.id, and returned by getUid.
     */
    private val UID: Identifier = PaintingContent.id("canvas_signature")
}
