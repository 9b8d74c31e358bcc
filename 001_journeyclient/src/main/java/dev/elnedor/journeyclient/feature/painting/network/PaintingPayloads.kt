/*
 * Registers the painting feature's payloads with PayloadRegistration, pairing each payload type id
 * with its companion read function so that incoming bytes decode into the matching class.
 * Clientbound entries come first, then serverbound ones. register must run before any of these
 * payloads can be decoded.
 */
package dev.elnedor.journeyclient.feature.painting.network

import dev.elnedor.journeyclient.core.network.PayloadRegistration

/**
 * Registers painting-feature payload readers with [PayloadRegistration].
 */
object PaintingPayloads {
    fun register() {
        PayloadRegistration.registerClientbound(
            ClientboundCanvasData.id, ClientboundCanvasData.Companion::read
        )
        PayloadRegistration.registerClientbound(
            ClientboundCanvasPatch.id, ClientboundCanvasPatch.Companion::read
        )
        PayloadRegistration.registerClientbound(
            ClientboundOpenCanvasEditor.id, ClientboundOpenCanvasEditor.Companion::read
        )
        PayloadRegistration.registerClientbound(
            ClientboundGlueSelection.id, ClientboundGlueSelection.Companion::read
        )
        PayloadRegistration.registerClientbound(
            ClientboundPicture.id, ClientboundPicture.Companion::read
        )

        // Only the canvas edit overrides maxBytes. 278592 leaves 16448 bytes beyond the 262144-byte
        // pixel block, while the other serverbound payloads keep the registration default.
        PayloadRegistration.registerServerbound(
            ServerboundCanvasEdit.id,
            ServerboundCanvasEdit.Companion::read,
            // 256x256 ARGB is 256 KiB raw, plus headroom for the rest of the patch.
            maxBytes = 278592,
        )
        PayloadRegistration.registerServerbound(
            ServerboundSignCanvas.id, ServerboundSignCanvas.Companion::read
        )
        PayloadRegistration.registerServerbound(
            ServerboundJoinCanvases.id, ServerboundJoinCanvases.Companion::read
        )
        PayloadRegistration.registerServerbound(
            ServerboundRequestPictures.id, ServerboundRequestPictures.Companion::read
        )
    }
}
