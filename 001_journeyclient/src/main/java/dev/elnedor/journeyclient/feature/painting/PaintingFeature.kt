/*
 * Starts the painting feature. The config loads first, so every later step sees sanitized limits.
 * Then content registration is forced, network payloads and the remaining handlers are registered,
 * and finally the canvas item is added to the tools and utilities creative tab.
 */
package dev.elnedor.journeyclient.feature.painting

import dev.elnedor.journeyclient.feature.painting.network.PaintingPayloads
import dev.elnedor.journeyclient.feature.painting.server.CanvasEditing
import dev.elnedor.journeyclient.feature.painting.server.CanvasGallery
import dev.elnedor.journeyclient.feature.painting.server.CanvasHistoryCommand
import dev.elnedor.journeyclient.feature.painting.server.GlueSelections
import dev.elnedor.journeyclient.feature.painting.server.PictureRequests
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents
import net.minecraft.world.item.CreativeModeTabs

object PaintingFeature {
    fun initialize() {
        PaintingConfig.load()
        PaintingContent.register()
        PaintingPayloads.register()
        CanvasGallery.register()
        PictureRequests.register()
        CanvasEditing.register()
        GlueSelections.register()
        CanvasHistoryCommand.register()

        // The listener runs whenever the tab's contents are built, by which time CANVAS is already
        // registered.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES).register { output ->
            output.accept(PaintingContent.CANVAS)
        }
    }
}
