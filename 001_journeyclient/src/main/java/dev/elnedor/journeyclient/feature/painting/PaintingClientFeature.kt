/*
 * Client setup for painting: it registers the canvas entity renderer, the canvas item's special
 * model renderer, receivers for the server's payloads, tick hooks and cleanup. Canvas payloads are
 * resolved to a `CanvasEntity` by id in the current level and ignored when none is found.
 * Selection and picture payloads go straight to `GlueHighlights` and `CanvasThumbnails`. Each call
 * registers every listener again, so `initialize` runs once.
 */
package dev.elnedor.journeyclient.feature.painting

import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import dev.elnedor.journeyclient.feature.painting.editor.CanvasEditorScreen
import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import dev.elnedor.journeyclient.feature.painting.network.ClientboundCanvasData
import dev.elnedor.journeyclient.feature.painting.network.ClientboundCanvasPatch
import dev.elnedor.journeyclient.feature.painting.network.ClientboundGlueSelection
import dev.elnedor.journeyclient.feature.painting.network.ClientboundOpenCanvasEditor
import dev.elnedor.journeyclient.feature.painting.network.ClientboundPicture
import dev.elnedor.journeyclient.feature.painting.render.CanvasItemRenderer
import dev.elnedor.journeyclient.feature.painting.render.CanvasRenderer
import dev.elnedor.journeyclient.feature.painting.render.CanvasTextures
import dev.elnedor.journeyclient.feature.painting.render.CanvasThumbnails
import dev.elnedor.journeyclient.feature.painting.render.GlueHighlights
import dev.elnedor.journeyclient.feature.painting.server.CanvasInteractions

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.client.renderer.entity.EntityRenderers
import net.minecraft.client.renderer.special.SpecialModelRenderers

import org.slf4j.LoggerFactory

object PaintingClientFeature {
    private val logger = LoggerFactory.getLogger("JourneyClient/Painting")

    fun initialize() {
        EntityRenderers.register(PaintingContent.CANVAS_ENTITY) { CanvasRenderer(it) }

        // A full snapshot is decoded and swapped in. A warning is logged when decoding returns
        // null or `setPixels` rejects the size, and the editor is notified only if it is editing
        // this same entity.
        ClientPlayNetworking.registerGlobalReceiver(ClientboundCanvasData.id) { payload, context ->
            val canvas = canvasById(context.client(), payload.entityId) ?: return@registerGlobalReceiver
            val pixels = CanvasPixels.decode(payload.width, payload.height, payload.data)
            if (pixels != null && canvas.setPixels(pixels)) {
                openEditor(context.client(), payload.entityId)?.onCanvasReplaced()
            } else {
                logger.warn("Ignoring a canvas snapshot that does not fit canvas {}", payload.entityId)
            }
        }

        // A patch for an unknown or non-canvas entity is dropped without a log entry.
        ClientPlayNetworking.registerGlobalReceiver(ClientboundCanvasPatch.id) { payload, context ->
            canvasById(context.client(), payload.entityId)?.applyPatch(payload.patch)
        }

        // The editor replaces whatever screen is open.
        ClientPlayNetworking.registerGlobalReceiver(ClientboundOpenCanvasEditor.id) { payload, context ->
            val canvas = canvasById(context.client(), payload.entityId) ?: return@registerGlobalReceiver
            context.client().gui.setScreen(CanvasEditorScreen(canvas))
        }

        // The server's confirmed selection feeds `GlueHighlights`, which `GlueSweep` reads when it
        // toggles a single frame.
        ClientPlayNetworking.registerGlobalReceiver(ClientboundGlueSelection.id) { payload, _ ->
            GlueHighlights.set(payload.entityIds)
        }

        ClientPlayNetworking.registerGlobalReceiver(ClientboundPicture.id) { payload, _ ->
            CanvasThumbnails.receive(payload)
        }

        // The thumbnail cache gets a tick at the end of every client tick, alongside `GlueSweep`'s
        // own tick hook.
        ClientTickEvents.END_CLIENT_TICK.register { CanvasThumbnails.tick() }

        // Pictures seen on the client are remembered by the thumbnail cache.
        CanvasInteractions.clientPictureSeen = CanvasThumbnails::remember

        GlueSweep.register()

        // The canvas item's special renderer codec is mapped under the feature's "canvas" id.
        SpecialModelRenderers.ID_MAPPER.put(PaintingContent.id("canvas"), CanvasItemRenderer.Unbaked.MAP_CODEC)

        // Drop textures when canvas entities leave the world, and all of them on disconnect.
        ClientEntityEvents.ENTITY_UNLOAD.register { entity, _ ->
            if (entity is CanvasEntity) CanvasTextures.release(entity.id)
        }
        // On disconnect, textures, thumbnails, any drag and the highlight state are all dropped,
        // so nothing carries over into the next world.
        ClientPlayConnectionEvents.DISCONNECT.register { _, client ->
            // Cleanup runs on the client thread.
            client.execute {
                CanvasTextures.clear()
                CanvasThumbnails.clear()
                GlueSweep.reset()
                GlueHighlights.clear()
            }
        }
    }

    /**
     * This is null when no level is loaded or the id belongs to an entity that is not a canvas.
     */
    private fun canvasById(client: net.minecraft.client.Minecraft, entityId: Int): CanvasEntity? =
        client.level?.getEntity(entityId) as? CanvasEntity

    /** The open editor, only if it is editing this canvas — a snapshot for another must not touch it. */
    private fun openEditor(client: net.minecraft.client.Minecraft, entityId: Int): CanvasEditorScreen? =
        (client.gui.screen() as? CanvasEditorScreen)?.takeIf { it.isEditing(entityId) }
}
