/*
 * Shows a title prompt over the editor screen it was opened from, and keeps that screen so it can
 * return to it. The init method places every widget relative to a centred panel. The title box's
 * responder turns the confirm button on or off. The sign method sends a ServerboundSignCanvas with
 * the canvas id and the trimmed title, then clears the screen entirely. Cancel and Escape go
 * through onClose, which reopens the editor. The HUD is hidden between added and removed.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.network.ServerboundSignCanvas
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.GuiPipeline
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * Title prompt shown over the canvas editor when the player presses the sign
 * button. Submitting a title sends a sign request to the server; closing
 * returns to the editor. The confirm action stays disabled while the title is
 * blank.
 */
class SignCanvasScreen(
    private val editor: Screen,
    private val canvasId: Int,
) : Screen(Component.translatable("journeyclient.painting.sign.title")) {

    private lateinit var titleBox: EditBox
    private lateinit var confirm: TextButton
    /**
     * The HUD is hidden in added and restored in removed, so it is back whenever this screen
     * leaves.
     */
    private val hud = HudHider()

    private var left = 0
    private var top = 0

    override fun init() {
        // The panel position is recomputed on every init, so a resize re-centres it; for example,
        // a width of 400 gives left = (400 - 200) / 2 = 100.
        left = (width - PANEL_WIDTH) / 2
        top = (height - PANEL_HEIGHT) / 2

        titleBox = EditBox(
            font,
            left + PADDING + 4, top + FIELD_Y + 3,
            177, 8,
            Component.translatable("journeyclient.painting.sign.prompt"),
        )
        titleBox.setBordered(false)
        titleBox.setTextColor(EditorSprites.INK)
        titleBox.setTextShadow(false)
        titleBox.setMaxLength(CanvasArt.Signature.MAX_TITLE_LENGTH)
        // The responder keeps confirm enabled only while the text contains a non-whitespace
        // character.
        titleBox.setResponder { text -> confirm.active = text.isNotBlank() }
        addRenderableWidget(titleBox)

        val buttonWidth = 90
        confirm = addRenderableWidget(
            TextButton(
                left + PADDING, top + BUTTON_Y,
                buttonWidth,
                Component.translatable("journeyclient.painting.sign.confirm"),
                ::sign,
            ),
        )
        // Confirm starts disabled because the newly built title box is empty.
        confirm.active = false
        addRenderableWidget(
            TextButton(
                left + PADDING + buttonWidth + 4, top + BUTTON_Y,
                buttonWidth,
                Component.translatable("gui.cancel"),
            ) { onClose() },
        )
        setInitialFocus(titleBox)
    }

    private fun sign() {
        // The title is trimmed, and empty results are rejected here as well, so a whitespace-only
        // title is never sent.
        val title = titleBox.value.trim()
        if (title.isEmpty()) return
        ClientPlayNetworking.send(ServerboundSignCanvas(canvasId, title))
        // Signing closes the editor as well, not just this prompt.
        minecraft.gui.setScreen(null)
    }

    override fun extractBackground(graphics: GuiGraphicsExtractor) {
        // Covers the whole screen with the background sprite behind the panel.
        graphics.blitSprite(GuiPipeline.TEXTURED, EditorSprites.BACKGROUND, 0, 0, width, height)
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor) {
        graphics.blitSprite(GuiPipeline.TEXTURED, EditorSprites.PANEL, left, top, PANEL_WIDTH, PANEL_HEIGHT)

        graphics.text(font, title, left + (PANEL_WIDTH - font.width(title)) / 2, top + PADDING + 1, EditorSprites.INK, false)

        // The field frame spans the panel width minus padding on both sides (184 pixels). The
        // borderless EditBox sits 4 pixels in and 3 pixels down inside that frame.
        graphics.blitSprite(
            GuiPipeline.TEXTURED,
            if (titleBox.isFocused) EditorSprites.FIELD_FOCUSED else EditorSprites.FIELD,
            left + PADDING, top + FIELD_Y,
            PANEL_WIDTH - PADDING * 2, 14,
        )

        // The warning wraps to the same 184-pixel width and starts 19 pixels below the top of the
        // field.
        graphics.textWithWordWrap(
            font,
            Component.translatable("journeyclient.painting.sign.warning"),
            left + PADDING, top + FIELD_Y + 19,
            PANEL_WIDTH - PADDING * 2, EditorSprites.INK_SOFT, false,
        )

        // Widgets are drawn by super after the panel, so they appear on top of it.
        super.extractRenderState(graphics)
    }

    override fun added() {
        super.added()
        hud.hide()
    }

    override fun removed() {
        hud.restore()
        super.removed()
    }

    override fun onClose() {
        // Closing reopens the editor instead of clearing the screen, so cancelling keeps the
        // editing session.
        minecraft.gui.setScreen(editor)
    }

    override fun isPauseScreen(): Boolean = false

    private companion object {
        const val PANEL_WIDTH = 200
        const val PANEL_HEIGHT = 96

        const val PADDING = 8
        const val FIELD_Y = 22
        /**
         * The buttons sit on the bottom padding line: 96 - 8 - 20 = 68.
         */
        const val BUTTON_Y = PANEL_HEIGHT - PADDING - TextButton.HEIGHT
    }
}
