/*
 * Builds the editor's translatable texts. Every key gets the editor's key prefix, and a tooltip
 * reads the same key with a .tooltip suffix, so a control's label and its tooltip sit side by
 * side in the lang file. Arguments fill the text's placeholders in order.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import net.minecraft.network.chat.Component

/**
 * Translatable texts for the editor's controls, all under `journeyclient.painting.editor.`.
 */
internal object EditorText {

    /**
     * Prepended to every key, so `field.hex` reads `journeyclient.painting.editor.field.hex`.
     */
    private const val PREFIX = "journeyclient.painting.editor."

    /** The text for [key], with [args] filling its placeholders. */
    fun of(key: String, vararg args: Any): Component = Component.translatable(PREFIX + key, *args)

    /** The tooltip for [key], read from `<key>.tooltip`, with [args] filling its placeholders. */
    fun tooltip(key: String, vararg args: Any): Component = Component.translatable("$PREFIX$key.tooltip", *args)
}
