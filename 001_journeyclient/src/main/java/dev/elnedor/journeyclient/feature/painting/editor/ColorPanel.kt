/*
 * Runs the painting editor's colour tools: a palette grid docked by its bottom edge, a row of icon
 * tabs with a drag grip above it, and a popup picker with a hue/saturation wheel, a value bar,
 * hex, RGB and HSV fields and a row of recent colours. Every colour change goes through setPrimary
 * or setPrimaryHsv, which update the panel's own HSV state and then call syncFields to rewrite the
 * other text fields. init must run before the fields exist. extract calls layout every frame, and
 * the mouse handlers share the dragging state from press to release. Position and open state live
 * in the companion object, so they outlast any one panel, and save writes the chosen colours back
 * to the store.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import dev.elnedor.journeyclient.core.render.DynamicImageTexture
import dev.elnedor.journeyclient.feature.painting.PaintingContent
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.GuiPipeline
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier

/**
 * The palette grid, the colour-picker popup, and the tab row above the grid, backed by a
 * [PaletteStore].
 */
class ColorPanel(
    private val store: PaletteStore,
    private val font: Font,
) {

    /**
     * Both colours start from the store and are masked to 24-bit RGB whenever they are set here.
     * They go back to the store only through save.
     */
    var primary: Int = store.primary
        private set
    var secondary: Int = store.secondary
        private set

    /** The wheel's hue, saturation and value, kept by the panel so dragging the value bar cannot
     *  collapse an achromatic colour to hue zero and drop the hue with it. */
    private var hue = 0f
    private var saturation = 0f
    private var value = 0f

    /**
     * Screen size as given to init, which layout uses to keep the body and picker on screen.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Picker top-left corner, recomputed by layout from the body's position.
     */
    private var pickerX = 0
    private var pickerY = 0

    /** Set while the panel writes its own fields, so their responders do not feed back. */
    private var syncing = false
    /**
     * Set by mouseClicked, read by mouseDragged and cleared by mouseReleased.
     */
    private var dragging = Drag.NONE
    /**
     * Cursor offset from the body's left and bottom edges when a move drag starts, so the body
     * keeps its grip point instead of jumping to the cursor.
     */
    private var grabX = 0.0
    private var grabY = 0.0
    private lateinit var hexBox: EditBox
    /**
     * Stays empty until init runs, and syncFields treats that emptiness as "no fields yet".
     */
    private var rgbBoxes: List<EditBox> = emptyList()
    private var hsvBoxes: List<EditBox> = emptyList()

    /** Picker widgets with their offsets from the picker's top-left corner. */
    private var pickerWidgets: List<Pair<AbstractWidget, Pair<Int, Int>>> = emptyList()
    private var tabs: List<AbstractWidget> = emptyList()
    /**
     * Kept apart from tabs so layout can replace its tooltip when the palette name changes.
     */
    private var nextTab: IconButton? = null

    /** The palette name the next-palette tooltip was last built for. */
    private var namedPalette: String? = null

    init {
        // Seeds the wheel's hue, saturation and value from the stored primary colour, so the
        // marker starts on it.
        adoptHsv(primary)
    }

    /**
     * The state lives in the companion so it survives the screen being rebuilt. Setting it also
     * shows or hides every picker widget.
     */
    var pickerOpen: Boolean
        get() = Companion.pickerOpen
        set(value) {
            Companion.pickerOpen = value
            pickerWidgets.forEach { it.first.setVisible(value) }
        }

    /** Whether a colour field in the open picker holds focus. */
    val isTyping: Boolean
        get() = pickerOpen && (rgbBoxes + hsvBoxes + hexBox).any(EditBox::isFocused)

    /** Body height: padding around as many rows as the colours fill, between one and [GRID_ROWS]. */
    private val paletteHeight: Int
        get() = PADDING * 2 + ((store.current.colors.size + GRID_COLUMNS - 1) / GRID_COLUMNS).coerceIn(1, GRID_ROWS) * CELL + 1

    /** The body's top edge; the body is anchored by its bottom. */
    private val paletteY get() = paletteBottom - paletteHeight

    /** Whether `(mouseX, mouseY)` lands on the picker or the palette, tab row included. */
    fun contains(mouseX: Double, mouseY: Double): Boolean {
        // Picker hits count only while it is open. Both tests use half-open ranges, so the right
        // and bottom edges fall outside.
        val inPicker = pickerOpen && mouseX >= pickerX && mouseX < pickerX + PICKER_WIDTH &&
                mouseY >= pickerY && mouseY < pickerY + PICKER_HEIGHT
        // The palette region reaches up past the body by the tab row and grip strip, 24 pixels in
        // all.
        val inPalette = mouseX >= paletteX && mouseX < paletteX + PALETTE_WIDTH &&
                mouseY >= paletteY - TAB_HEIGHT - GRIP_HEIGHT && mouseY < paletteBottom
        return inPicker or inPalette
    }

    /** Builds the panel's fields and registers every widget that draws or takes clicks. */
    fun init(screenWidth: Int, screenHeight: Int, defaultX: Int, defaultBottom: Int, add: (AbstractWidget) -> Unit) {
        this.screenWidth = screenWidth
        this.screenHeight = screenHeight
        // Only the first init uses the default spot. Later inits keep wherever the body was
        // dragged, because placed is shared.
        if (!placed) {
            paletteX = defaultX
            paletteBottom = defaultBottom
            placed = true
        }

        // An unfinished or malformed value is left alone until it parses. RGB and HSV edits write
        // the colour straight through, and syncFields brings the other fields up to date.
        hexBox = field(HEX_WIDTH, 7) { text -> ColorMath.parseHex(text)?.let { setPrimary(it, hexBox) } }
        // Any RGB edit rereads all three boxes and applies the colour only when each one parses to
        // 0..255. For example "255", "128", "0" gives 0xFF8000. The editing box is passed as
        // source, so its own text is left as typed.
        rgbBoxes = List(3) {
            // lateinit lets the responder refer to the box that is still being built.
            lateinit var box: EditBox
            box = field(FIELD_WIDTH, 3) {
                val channels = rgbBoxes.map { it.value.trim().toIntOrNull()?.takeIf { n -> n in 0..255 } }
                if (channels.all { it != null }) {
                    setPrimary((channels[0]!! shl 16) or (channels[1]!! shl 8) or channels[2]!!, box)
                }
            }
            box
        }
        hsvBoxes = List(3) {
            lateinit var box: EditBox
            box = field(FIELD_WIDTH, 3) {
                // Hue is accepted in degrees 0..360, while saturation and value are typed as
                // percentages and divided by 100.
                val h = hsvBoxes[0].value.trim().toIntOrNull()?.takeIf { n -> n in 0..360 }
                val s = hsvBoxes[1].value.trim().toIntOrNull()?.takeIf { n -> n in 0..100 }
                val v = hsvBoxes[2].value.trim().toIntOrNull()?.takeIf { n -> n in 0..100 }
                if (h != null && s != null && v != null) setPrimaryHsv(h.toFloat(), s / 100f, v / 100f, box)
            }
            box
        }

        // Offsets are measured from the picker's corner and layout adds pickerX/pickerY to them.
        // The RGB and HSV fields land at x = 6 + 7 + 37i + 4, which gives 17, 54 and 91.
        // Add-colour only appends the primary if it is not already in the palette and the palette
        // holds fewer than 60 colours.
        pickerWidgets = listOf(
            hexBox to (18 to 79),
            IconButton(0, 0, "swap_colours", IconButton.Style.ACTION, { Icons.SWAP }, clicked = { swap() }) to (95 to 46),
            IconButton(0, 0, "add_colour", IconButton.Style.ACTION, { Icons.ADD }, clicked = {
                val colors = store.current.colors
                if (primary !in colors && colors.size < PaletteStore.MAX_COLORS) colors.add(primary)
            }) to (95 to 70),
        ) + rgbBoxes.mapIndexed { i, box -> box to (PADDING + FIELD_LABEL + i * FIELD_STEP + 4 to 95) } +
            hsvBoxes.mapIndexed { i, box -> box to (PADDING + FIELD_LABEL + i * FIELD_STEP + 4 to 111) }
        // pickerOpen may already be true from an earlier screen, so visibility is set to match it.
        pickerWidgets.forEach { it.first.setVisible(pickerOpen) }

        // Tab row: picker toggle, next palette, new palette, delete palette.
        nextTab = IconButton(0, 0, "next_palette", IconButton.Style.ACTION, { Icons.NEXT },
            tooltip = EditorText.tooltip("next_palette", store.current.name),
            clicked = { store.cycle(1) })
        // Clearing the remembered name makes the first layout rebuild the next-palette tooltip.
        namedPalette = null
        // layout places tabs by index, so this order is the left-to-right order on screen.
        tabs = listOf(
            ColorSwatchButton("colours", { primary }, { pickerOpen = !pickerOpen }),
            nextTab!!,
            IconButton(0, 0, "new_palette", IconButton.Style.ACTION, { Icons.NEW }, clicked = { store.addPalette() }),
            IconButton(0, 0, "delete_palette", IconButton.Style.ACTION, { Icons.DELETE },
                clicked = { store.removeCurrent() }),
        )
        // Positions every widget before it is registered.
        layout()

        pickerWidgets.forEach { (widget, _) -> add(widget) }
        tabs.forEach(add)
        // A null source rewrites all seven fields from the current colour.
        syncFields(null)
    }

    /**
     * Keeps the body on screen and the picker and tabs in step with it. The body is docked by its
     * bottom.
     */
    private fun layout() {
        // maxOf keeps the range valid on a screen narrower than the body, pinning it to 0.
        paletteX = paletteX.coerceIn(0, maxOf(0, screenWidth - PALETTE_WIDTH))
        // The lowest allowed bottom leaves room for grip, tabs and body. With an 8-colour palette
        // that is 5 + 19 + 23 = 47. It is capped at screenHeight so coerceIn never gets min above
        // max.
        paletteBottom = paletteBottom.coerceIn((TAB_HEIGHT + GRIP_HEIGHT + paletteHeight).coerceAtMost(screenHeight), screenHeight)

        // Prefer the right of the body and fall back to the left at the screen edge.
        pickerX = paletteX + PALETTE_WIDTH + GAP
        if (pickerX + PICKER_WIDTH > screenWidth) pickerX = paletteX - PICKER_WIDTH - GAP
        pickerX = pickerX.coerceIn(0, maxOf(0, screenWidth - PICKER_WIDTH))
        // The picker's bottom lines up with the body's bottom.
        pickerY = (paletteBottom - PICKER_HEIGHT).coerceIn(0, maxOf(0, screenHeight - PICKER_HEIGHT))
        pickerWidgets.forEach { (widget, offset) ->
            widget.x = pickerX + offset.first
            widget.y = pickerY + offset.second
        }

        // Four tabs 19 apart with the last gap dropped make 75 pixels. Centring in 93 gives
        // offsets 9, 28, 47 and 66.
        val tabsWidth = tabs.size * TAB_HEIGHT - 1
        tabs.forEachIndexed { i, tab ->
            tab.x = paletteX + (PALETTE_WIDTH - tabsWidth) / 2 + i * TAB_HEIGHT
            tab.y = paletteY - TAB_HEIGHT
        }

        // Rebuild the next-palette tooltip when the current palette's name changes.
        val name = store.current.name
        // layout runs every frame, so the tooltip is rebuilt only when the name differs from the
        // last one used.
        if (name != namedPalette) {
            namedPalette = name
            nextTab?.setTooltip(Tooltip.create(EditorText.tooltip("next_palette", name)))
        }
    }

    /** A borderless field whose edits are ignored while the panel is writing its own values. */
    private fun field(width: Int, maxLength: Int, onEdit: (String) -> Unit) = EditBox(font, 0, 0, width - FIELD_LABEL, 8, Component.empty()).apply {
        setBordered(false)
        setTextColor(EditorSprites.INK)
        setTextShadow(false)
        setMaxLength(maxLength)
        setResponder { if (!syncing) onEdit(it) }
    }

    /** Selects `rgb` as the primary colour and makes the picker follow it. */
    fun setPrimary(rgb: Int, source: EditBox? = null) {
        // Masking drops any alpha byte the caller passed in.
        primary = rgb and 0xFFFFFF
        adoptHsv(primary)
        syncFields(source)
    }

    fun setSecondary(rgb: Int) {
        // Only the primary drives the wheel, so the secondary needs no HSV state or field sync.
        secondary = rgb and 0xFFFFFF
    }

    fun swap() {
        // The old primary is saved first because setPrimary overwrites it, and setPrimary also
        // moves the wheel and fields onto the incoming colour.
        val previous = primary
        setPrimary(secondary)
        secondary = previous
    }

    /** Records a colour a field actually used. The store decides whether it belongs in the recents. */
    fun noteUsed(rgb: Int) = store.noteUsed(rgb)

    /** Sets the colour from an HSV triple and fills in every other field to match; the write path
     *  the wheel, the value bar and the HSV fields share. */
    private fun setPrimaryHsv(hue: Float, saturation: Float, value: Float, source: EditBox? = null) {
        // The HSV triple is stored as given rather than read back from the RGB result, so a zero
        // saturation or value keeps the chosen hue.
        this.hue = hue
        this.saturation = saturation
        this.value = value
        primary = ColorMath.hsvToRgb(hue, saturation, value)
        syncFields(source)
    }

    /** Takes the HSV of `rgb`, keeping the previous saturation for black and the previous hue for
     *  greys, which have none of their own. */
    private fun adoptHsv(rgb: Int) {
        // For grey 0x808080 saturation is 0, so only value changes and the old hue stays. For
        // black value is 0, so saturation and hue both stay.
        val hsv = ColorMath.rgbToHsv(rgb)
        value = hsv.value
        if (hsv.value > 0f) saturation = hsv.saturation
        if (hsv.value > 0f && hsv.saturation > 0f) hue = hsv.hue
    }

    private fun syncFields(source: EditBox?) {
        // Before init builds the fields there is nothing to sync.
        if (rgbBoxes.isEmpty()) return
        // setValue fires the responders, and this flag stops them from calling back into
        // setPrimary. The finally clears it even if a setValue throws.
        syncing = true
        try {
            // The source box is skipped so the text the user is typing, possibly unnormalised, is
            // not rewritten under them.
            if (source != hexBox) hexBox.setValue(ColorMath.toHex(primary))
            val rgb = intArrayOf(primary shr 16 and 0xFF, primary shr 8 and 0xFF, primary and 0xFF)
            // Fractions become whole numbers for display, so a saturation of 0.504 shows as 50.
            val hsv = intArrayOf(hue.roundToInt(), (saturation * 100).roundToInt(), (value * 100).roundToInt())
            if (source !in rgbBoxes) rgbBoxes.forEachIndexed { i, box -> box.setValue(rgb[i].toString()) }
            if (source !in hsvBoxes) hsvBoxes.forEachIndexed { i, box -> box.setValue(hsv[i].toString()) }
        } finally {
            syncing = false
        }
    }

    fun extract(graphics: GuiGraphicsExtractor) {
        // Layout runs before drawing so drags, screen size and palette size changes show in the
        // same frame. The picker is drawn first, then the palette.
        layout()
        if (pickerOpen) extractPicker(graphics)
        extractPalette(graphics)
    }

    private fun extractPicker(graphics: GuiGraphicsExtractor) {
        sprite(graphics, EditorSprites.PANEL, pickerX, pickerY, PICKER_WIDTH, PICKER_HEIGHT)
        val x = pickerX + PADDING
        val y = pickerY + PADDING
        // The 128-pixel texture is drawn scaled down into the 64-pixel wheel area.
        graphics.blit(GuiPipeline.TEXTURED, wheelTexture(), x, y, 0f, 0f,
            WHEEL_SIZE, WHEEL_SIZE, WHEEL_TEXTURE_SIZE, WHEEL_TEXTURE_SIZE, WHEEL_TEXTURE_SIZE, WHEEL_TEXTURE_SIZE)

        // The marker sits at the hue's angle, saturation times the radius out from the centre.
        val radius = WHEEL_SIZE / 2f
        val angle = Math.toRadians(hue.toDouble())
        // With hue 90 and saturation 1, cos is 0 and sin is 1, so the marker sits at x + 32, y +
        // 64, the bottom of the disc because screen y grows downward. The −3 centres the 7-pixel
        // sprite.
        val cx = (x + radius + cos(angle) * saturation * radius).roundToInt()
        val cy = (y + radius + sin(angle) * saturation * radius).roundToInt()
        sprite(graphics, EditorSprites.WHEEL_MARKER, cx - 3, cy - 3, 7, 7)

        val barX = x + VALUE_X
        // The bar fades from the current hue and saturation at full brightness down to black.
        graphics.fillGradient(barX, y, barX + VALUE_WIDTH, y + WHEEL_SIZE,
            OPAQUE or ColorMath.hsvToRgb(hue, saturation, 1f), OPAQUE)
        sprite(graphics, EditorSprites.VALUE_FRAME, barX - 1, y - 1, VALUE_WIDTH + 2, WHEEL_SIZE + 2)
        // A value of 1 puts the marker on the top row, y, and 0 puts it on the bottom row, y + 63.
        // This mirrors pickValue.
        val markerY = y + ((1f - value) * (WHEEL_SIZE - 1)).roundToInt()
        sprite(graphics, EditorSprites.VALUE_MARKER, barX - 3, markerY - 2, VALUE_WIDTH + 6, 5)

        // Secondary is drawn behind and offset, so it reads as the colour waiting to be swapped in.
        val swatchX = x + SWATCH_X
        colorSlot(graphics, swatchX + 6, y + 14, 18, secondary)
        colorSlot(graphics, swatchX, y, 20, primary)

        graphics.text(font, EditorText.of("field.hex"), x, y + HEX_Y + (FIELD_HEIGHT - 8) / 2, EditorSprites.INK, false)
        fieldArt(graphics, hexBox, HEX_WIDTH)
        RGB_FIELDS.forEachIndexed { i, key ->
            val fx = x + i * FIELD_STEP
            graphics.text(font, EditorText.of(key), fx, y + RGB_Y + (FIELD_HEIGHT - 8) / 2, EditorSprites.INK, false)
            fieldArt(graphics, rgbBoxes[i], FIELD_WIDTH)
        }
        HSV_FIELDS.forEachIndexed { i, key ->
            val fx = x + i * FIELD_STEP
            graphics.text(font, EditorText.of(key), fx, y + HSV_Y + (FIELD_HEIGHT - 8) / 2, EditorSprites.INK, false)
            fieldArt(graphics, hsvBoxes[i], FIELD_WIDTH)
        }

        // Ten recent slots are always drawn, and positions past the end of the list show an empty
        // placeholder.
        for (i in 0 until PaletteStore.MAX_RECENT) {
            val color = store.recent.getOrNull(i)
            if (color == null) sprite(graphics, EditorSprites.SWATCH_EMPTY, x + i * CELL, y + RECENT_Y, 11, 11)
            else swatch(graphics, x + i * CELL, y + RECENT_Y, color, selected = false)
        }
    }

    private fun extractPalette(graphics: GuiGraphicsExtractor) {
        val x = paletteX
        val y = paletteY

        // The drag grip sits above the tab row.
        sprite(graphics, EditorSprites.PALETTE_GRIP, x + (PALETTE_WIDTH - GRIP_WIDTH) / 2, y - TAB_HEIGHT - GRIP_HEIGHT, GRIP_WIDTH, GRIP_HEIGHT + 1)
        sprite(graphics, EditorSprites.PANEL, x, y, PALETTE_WIDTH, paletteHeight)
        val inset = x + PADDING
        val top = y + PADDING

        val colors = store.current.colors
        // Colours fill rows of eight, so index 9 lands in column 1, row 1.
        colors.forEachIndexed { i, color ->
            swatch(graphics, inset + i % GRID_COLUMNS * CELL, top + i / GRID_COLUMNS * CELL, color, selected = false)
        }

        // Mark the cell holding the primary colour.
        val index = colors.indexOf(primary)
        if (index >= 0) swatch(graphics, inset + index % GRID_COLUMNS * CELL, top + index / GRID_COLUMNS * CELL, primary, selected = true)
    }

    private fun sprite(graphics: GuiGraphicsExtractor, sprite: Identifier, x: Int, y: Int, width: Int, height: Int) =
        graphics.blitSprite(GuiPipeline.TEXTURED, sprite, x, y, width, height)

    /** Draws the field background four pixels left of and three above the edit box's text. */
    private fun fieldArt(graphics: GuiGraphicsExtractor, box: EditBox, width: Int) =
        sprite(graphics, if (box.isFocused) EditorSprites.FIELD_FOCUSED else EditorSprites.FIELD, box.x - 4, box.y - 3, width, FIELD_HEIGHT)

    private fun swatch(graphics: GuiGraphicsExtractor, x: Int, y: Int, rgb: Int, selected: Boolean) {
        // The fill starts one pixel in and the frame sprite is drawn over the same cell.
        graphics.fill(x + 1, y + 1, x + CELL, y + CELL, OPAQUE or rgb)
        if (selected) sprite(graphics, EditorSprites.SWATCH_SELECTED, x - 1, y - 1, CELL + 3, CELL + 3)
        else sprite(graphics, EditorSprites.SWATCH, x, y, CELL + 1, CELL + 1)
    }

    /** A colour slot: the colour filled inside a frame. */
    private fun colorSlot(graphics: GuiGraphicsExtractor, x: Int, y: Int, size: Int, rgb: Int) {
        graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, OPAQUE or rgb)
        sprite(graphics, EditorSprites.COLOR_FRAME, x, y, size, size)
    }

    fun mouseClicked(mouseX: Double, mouseY: Double, button: Int, shift: Boolean): Boolean {
        // Hit tests run in a fixed order: wheel, value bar, colour slots, recents, then palette.
        // The first match consumes the click.
        if (pickerOpen) {
            val wheelX = mouseX - pickerX - PADDING
            val wheelY = mouseY - pickerY - PADDING
            if (button == LEFT && inWheel(wheelX, wheelY)) {
                dragging = Drag.WHEEL
                pickFromWheel(wheelX, wheelY)
                return true
            }
            // The value bar's hit zone is 3 pixels wider than the bar on each side, x 67 to 82
            // relative to the wheel's corner.
            if (button == LEFT && wheelX >= VALUE_X - 3 && wheelX < VALUE_X + VALUE_WIDTH + 3 &&
                wheelY >= 0 && wheelY < WHEEL_SIZE) {
                dragging = Drag.VALUE
                pickValue(wheelY)
                return true
            }
            // Clicking the primary and secondary slots swaps them.
            if (button == LEFT && wheelX >= SWATCH_X && wheelX < SWATCH_X + 24 &&
                wheelY >= 0 && wheelY < 32) {
                swap()
                return true
            }
            if (wheelX >= 0 && wheelX < CELL * PaletteStore.MAX_RECENT && wheelY >= RECENT_Y && wheelY < RECENT_Y + 10) {
                // An empty recent slot still consumes the click. A filled one with a button other
                // than left or right returns false from choose.
                return store.recent.getOrNull(wheelX.toInt() / CELL)?.let { choose(it, button) } ?: true
            }
        }
        val inBody = mouseX >= paletteX && mouseX < paletteX + PALETTE_WIDTH &&
            mouseY >= paletteY && mouseY < paletteBottom
        // The grip range covers the whole strip above the body, the tab row included.
        val inGrip = mouseX >= paletteX && mouseX < paletteX + PALETTE_WIDTH &&
            mouseY >= paletteY - TAB_HEIGHT - GRIP_HEIGHT && mouseY < paletteY
        if (!inBody && !inGrip) return false
        if (inBody) {
            val x = mouseX - paletteX - PADDING
            val y = mouseY - paletteY - PADDING
            if (x >= 0 && y >= 0 && x < GRID_COLUMNS * CELL) {
                val colors = store.current.colors
                // A click 25 pixels in and 13 down gives row 1, column 2, so index 10.
                val index = y.toInt() / CELL * GRID_COLUMNS + x.toInt() / CELL
                if (index < colors.size) {
                    // Shift-left removes the colour. Any other press goes to choose, whose result
                    // is returned, so buttons other than left and right fall through as unhandled.
                    if (button == LEFT && shift) colors.removeAt(index) else return choose(colors[index], button)
                    return true
                }
            }
        }
        // A left press on the grip or on body padding starts moving the panel.
        if (button == LEFT) {
            dragging = Drag.MOVE
            grabX = mouseX - paletteX
            grabY = mouseY - paletteBottom
        }
        // Swallow the press either way.
        return true
    }

    private fun choose(color: Int, button: Int) = when (button) {
        LEFT -> { setPrimary(color); true }
        RIGHT -> { setSecondary(color); true }
        else -> false
    }

    fun mouseDragged(mouseX: Double, mouseY: Double): Boolean = when (dragging) {
        // Wheel drags skip the inWheel test. pickFromWheel clamps saturation to 1, so dragging
        // outside the disc pins the colour to the rim.
        Drag.WHEEL -> { pickFromWheel(mouseX - pickerX - PADDING, mouseY - pickerY - PADDING); true }
        Drag.VALUE -> { pickValue(mouseY - pickerY - PADDING); true }
        Drag.MOVE -> {
            // The inverse of the grab offsets. layout then clamps the result on screen.
            paletteX = (mouseX - grabX).roundToInt()
            paletteBottom = (mouseY - grabY).roundToInt()
            layout()
            true
        }
        Drag.NONE -> false
    }

    fun mouseReleased(): Boolean {
        // Reports whether a drag was in progress, so the caller knows the release belonged to the
        // panel.
        val wasDragging = dragging != Drag.NONE
        dragging = Drag.NONE
        return wasDragging
    }

    private fun inWheel(x: Double, y: Double): Boolean {
        // Distance from the disc centre, compared squared against the radius to skip a square
        // root.
        val dx = x - WHEEL_SIZE / 2.0
        val dy = y - WHEEL_SIZE / 2.0
        val radius = WHEEL_SIZE / 2.0
        return dx * dx + dy * dy <= radius * radius
    }

    /** Maps a pick on the wheel to a hue and saturation, holding the value the colour already has
     *  unless it is nearly black. */
    private fun pickFromWheel(x: Double, y: Double) {
        val radius = WHEEL_SIZE / 2.0
        val dx = x - radius
        val dy = y - radius
        // atan2 returns −180..180, so negatives are wrapped. A pick straight above the centre
        // gives −90, which becomes 270.
        val hue = Math.toDegrees(kotlin.math.atan2(dy, dx)).toFloat()
        // A colour dragged to near black has to be able to recover, so the wheel lifts it to full
        // brightness.
        val value = if (value < DARK) 1f else value
        setPrimaryHsv((if (hue < 0) hue + 360f else hue), (kotlin.math.sqrt(dx * dx + dy * dy) / radius).toFloat().coerceIn(0f, 1f), value)
    }

    /** The value bar: top of it is full brightness, and dragging never touches hue or saturation. */
    private fun pickValue(y: Double) {
        // y = 0 gives value 1 and y = 63 gives 0. Drags beyond the bar clamp to those ends.
        setPrimaryHsv(hue, saturation, (1.0 - y / (WHEEL_SIZE - 1)).toFloat().coerceIn(0f, 1f))
    }

    /** Writes the chosen colours back to the store and saves it. */
    fun save() {
        // Palette edits, such as additions and removals, were made directly on the store's lists.
        // Only the two chosen colours need copying here before saving.
        store.primary = primary
        store.secondary = secondary
        store.save()
    }

    /**
     * What the current left-button press is dragging.
     */
    private enum class Drag { NONE, WHEEL, VALUE, MOVE }

    companion object {
        const val PICKER_WIDTH = 124
        const val PICKER_HEIGHT = 142
        const val PALETTE_WIDTH = 93

        /** The icon tabs sit in a row above the body, with the drag grip on a strip over them. */
        const val TAB_HEIGHT = 19
        private const val GRIP_WIDTH = 20
        private const val GRIP_HEIGHT = 5

        private const val GAP = 4
        private const val PADDING = 6
        /**
         * The wheel is drawn at 64 pixels from a 128-pixel texture, twice the on-screen
         * resolution.
         */
        private const val WHEEL_SIZE = 64
        private const val WHEEL_TEXTURE_SIZE = 128
        /** Below this value a wheel pick lifts the colour back to full brightness. */
        private const val DARK = 0.25f
        private const val VALUE_X = 70
        private const val VALUE_WIDTH = 10
        private const val SWATCH_X = 87
        private const val FIELD_HEIGHT = 14
        private const val FIELD_LABEL = 7
        private const val FIELD_WIDTH = 29
        private const val FIELD_STEP = 37
        private const val HEX_WIDTH = 54
        private const val HEX_Y = 70
        private const val RGB_Y = 86
        private const val HSV_Y = 102
        private const val RECENT_Y = 119
        private const val CELL = 10
        private const val GRID_COLUMNS = 8
        private const val GRID_ROWS = 8
        private const val LEFT = 1
        private const val RIGHT = 3
        private const val OPAQUE = 0xFF000000.toInt()

        private val RGB_FIELDS = listOf("field.red", "field.green", "field.blue")
        private val HSV_FIELDS = listOf("field.hue", "field.saturation", "field.value")

        private val WHEEL: Identifier = PaintingContent.id("dynamic/color_wheel")
        /**
         * The texture is built on first use and then reused by every panel.
         */
        private var wheelReady = false

        /** Position and open state are shared across panel instances, so they survive the screen
         *  being rebuilt. */
        private var placed = false
        /**
         * paletteX is the body's left edge and paletteBottom its bottom edge. Both persist
         * alongside placed.
         */
        private var paletteX = 0
        private var paletteBottom = 0

        /** Whether the picker popup is shown. */
        private var pickerOpen = false

        /** The hue/saturation disc, drawn once from [ColorMath] and uploaded as a texture. */
        private fun wheelTexture(): Identifier {
            if (!wheelReady) {
                val texture = DynamicImageTexture("Colour wheel", WHEEL_TEXTURE_SIZE, WHEEL_TEXTURE_SIZE, true)
                val image = texture.pixels
                val radius = WHEEL_TEXTURE_SIZE / 2f
                for (y in 0 until WHEEL_TEXTURE_SIZE) for (x in 0 until WHEEL_TEXTURE_SIZE) {
                    // Pixel centres are mapped into −1..1, so distance is the fraction of the
                    // radius and doubles as saturation.
                    val dx = (x + 0.5f - radius) / radius
                    val dy = (y + 0.5f - radius) / radius
                    val distance = kotlin.math.sqrt(dx * dx + dy * dy)
                    // Pixels outside the disc are skipped and keep the texture's initial contents.
                    if (distance > 1f) continue
                    val hue = Math.toDegrees(kotlin.math.atan2(dy, dx).toDouble()).toFloat()
                    // Scaling by the radius makes only the outermost sixty-fourth of the disc
                    // fade. At distance 0.99 alpha is 0.64, which is 163 of 255, while anything
                    // nearer the centre clamps to opaque.
                    val alpha = (1f - distance) * radius
                    // Alpha goes in the top byte over a full-value colour, so value is applied
                    // separately by the bar.
                    image.setPixel(x, y, (alpha.coerceIn(0f, 1f) * 255).roundToInt() shl 24 or ColorMath.hsvToRgb(hue, distance, 1f))
                }
                texture.upload()
                // Registered under WHEEL, the identifier this function returns for blitting.
                texture.register(WHEEL)
                wheelReady = true
            }
            return WHEEL
        }
    }
}
