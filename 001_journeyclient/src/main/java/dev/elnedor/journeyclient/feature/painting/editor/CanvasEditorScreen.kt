/*
 * The editor screen for one canvas entity, opened when the server sends ClientboundOpenCanvasEditor.
 * It keeps a CanvasEditSession over the canvas's live pixels: edits change the entity's pixels in
 * place, mark them changed, and go to the server as ServerboundCanvasEdit patches when the session
 * flushes, which tick does every FLUSH_TICKS ticks so the server's edit rate is never exceeded.
 * When a server snapshot replaced the pixels wholesale, onCanvasReplaced drops what the session
 * held about the old buffer. The tool, option and action buttons, the two sliders and the colour
 * panel are rebuilt on every init; mouse presses on the canvas run the chosen tool, and keys reach
 * the floating image, the clipboard, undo and select-all. The HUD is hidden between added and
 * removed, and removed places any floating image, closes the stroke, flushes and saves the
 * palettes, so nothing painted stays unsent.
 */
package dev.elnedor.journeyclient.feature.painting.editor

import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity
import dev.elnedor.journeyclient.feature.painting.network.ServerboundCanvasEdit
import dev.elnedor.journeyclient.feature.painting.render.CanvasTextures
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.GuiPipeline
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.InputWithModifiers
import net.minecraft.client.input.KeyEvent
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.resources.Identifier
import kotlin.math.floor

/**
 * Editor for the pixels of [canvas]. SignCanvasScreen returns to the same instance, so its session
 * and undo history survive signing being cancelled.
 */
class CanvasEditorScreen(
    private val canvas: CanvasEntity,
) : Screen(EditorText.of("title")) {

    /**
     * The HUD is hidden in added and restored in removed, so it is back whenever this screen
     * leaves.
     */
    private val hud = HudHider()

    /**
     * Reads the canvas's pixels on every call, so a buffer swapped in by the server is the one
     * edited; each flush sends the changed pixels as one patch.
     */
    private val session = CanvasEditSession(
        surface = { canvas.pixels },
        onChanged = { canvas.markPixelsChanged() },
        send = { patch -> ClientPlayNetworking.send(ServerboundCanvasEdit(canvas.id, patch)) },
    )

    /** Palettes and chosen colours, kept beside the painting config. */
    private val store = PaletteStore(
        FabricLoader.getInstance().configDir.resolve("journey-client").resolve("palettes.json"),
    ).also { it.load() }

    /** Built in the first init, once the screen has its font. */
    private lateinit var panel: ColorPanel
    private lateinit var undoButton: IconButton
    private lateinit var redoButton: IconButton

    private var zoom = 1
    private var canvasX = 0
    private var canvasY = 0

    // The canvas drag under way: its tool, button, colour, selection mode, start and last pixel.
    private var dragTool: Tool? = null
    private var dragButton = 0
    private var dragColor = 0
    private var dragMode = CanvasEditSession.SelectMode.REPLACE
    private var startX = 0
    private var startY = 0
    private var lastX = 0
    private var lastY = 0

    private var ticksSinceFlush = 0
    private var outline = IntArray(0)
    private var outlineVersion = -1

    /** Whether this screen edits the canvas entity with [entityId]. */
    fun isEditing(entityId: Int): Boolean = canvas.id == entityId

    /**
     * Called after the server replaced the canvas's pixels with a snapshot of the same size.
     * Undo, redo, unsent changes and any floating image referred to the old buffer, so they are
     * dropped; the selection still fits and is kept.
     */
    fun onCanvasReplaced() {
        dragTool = null
        session.reset()
    }

    override fun init() {
        // The canvas is centred at the largest whole zoom in the room between the left groups and
        // the action column.
        val pixels = session.pixels
        val viewWidth = width - MARGIN - 26 - VIEW_LEFT
        val viewHeight = height - MARGIN * 2
        zoom = maxOf(1, minOf((viewWidth - 8) / pixels.width, (viewHeight - 8) / pixels.height))
        canvasX = VIEW_LEFT + (viewWidth - pixels.width * zoom) / 2
        canvasY = MARGIN + (viewHeight - pixels.height * zoom) / 2

        Tool.entries.forEachIndexed { i, t ->
            addRenderableWidget(
                IconButton(MARGIN + 4 + i % 2 * 18, MARGIN + 4 + i / 2 * 18, t.key, IconButton.Style.TOOL,
                    { t.icon }, { tool == t }) { selectTool(t) },
            )
        }
        option(0, "brush_shape", { Icons.BRUSH_SHAPES[shape.ordinal] }) {
            shape = BrushShape.entries[(shape.ordinal + 1) % BrushShape.entries.size]
        }
        option(1, "fill", { if (filled) Icons.FILLED else Icons.OUTLINE }) { filled = !filled }
        option(2, "contiguous", { if (contiguous) Icons.LINKED else Icons.GLOBAL }) { contiguous = !contiguous }
        option(3, "grid", { Icons.GRID }, { grid }) { grid = !grid }
        addRenderableWidget(VerticalSlider(52, MARGIN + 4, 90, "size", 1, Brush.MAX_SIZE, size) { size = it })
        addRenderableWidget(VerticalSlider(86, MARGIN + 4, 90, "tolerance", 0, 255, tolerance) { tolerance = it })

        val actions = listOf<Triple<String, Identifier, () -> Unit>>(
            Triple("undo", Icons.UNDO) { session.undo() },
            Triple("redo", Icons.REDO) { session.redo() },
            Triple("cut", Icons.CUT) { clipboard = session.cut() ?: clipboard },
            Triple("copy", Icons.COPY) { clipboard = session.copy() ?: clipboard },
            Triple("paste", Icons.PASTE, ::paste),
            Triple("deselect", Icons.DESELECT) { session.deselect() },
            Triple("clear", Icons.CLEAR) { session.fillSelection(0) },
            Triple("sign", Icons.SIGN, ::sign),
        )
        val buttons = actions.mapIndexed { i, (key, icon, run) ->
            addRenderableWidget(
                IconButton(width - MARGIN - 22, MARGIN + 4 + i * 18, key, IconButton.Style.ACTION, { icon }) {
                    run()
                    session.publish()
                },
            )
        }
        undoButton = buttons[0]
        redoButton = buttons[1]
        refreshButtons()

        if (!::panel.isInitialized) panel = ColorPanel(store, font)
        panel.init(width, height, MARGIN, height - MARGIN) { addRenderableWidget(it) }
    }

    /** One of the 2x2 option buttons under the tool bar. */
    private fun option(i: Int, key: String, icon: () -> Identifier, selected: () -> Boolean = { false },
                       clicked: () -> Unit) {
        addRenderableWidget(
            IconButton(MARGIN + 4 + i % 2 * 18, OPTIONS_Y + 4 + i / 2 * 18, key, IconButton.Style.ACTION,
                icon, selected, clicked = clicked),
        )
    }

    private fun selectTool(t: Tool) {
        // Any floating image is placed when the tool changes, except when moving it stays the job.
        if (t != Tool.MOVE) session.commitFloating()
        session.publish()
        tool = t
    }

    private fun paste() {
        val clip = clipboard ?: return
        // The clip comes back where it was taken, clamped onto this canvas, and floats for MOVE.
        val pixels = session.pixels
        session.paste(clip, clip.x.coerceIn(0, maxOf(0, pixels.width - clip.width)),
            clip.y.coerceIn(0, maxOf(0, pixels.height - clip.height)))
        tool = Tool.MOVE
    }

    private fun sign() {
        session.commitFloating()
        session.end()
        session.flush()
        minecraft.gui.setScreen(SignCanvasScreen(this, canvas.id))
    }

    private fun refreshButtons() {
        undoButton.active = session.canUndo
        redoButton.active = session.canRedo
    }

    override fun tick() {
        if (!canvas.isAlive || canvas.level() !== minecraft.level) {
            onClose()
            return
        }
        // At most one edit every FLUSH_TICKS ticks, 5 a second, the least the server may allow.
        if (++ticksSinceFlush >= FLUSH_TICKS) {
            ticksSinceFlush = 0
            session.flush()
        }
        refreshButtons()
    }

    // ---- mouse ----

    override fun mouseClicked(event: MouseButtonEvent, doubleClick: Boolean): Boolean {
        if (super.mouseClicked(event, doubleClick)) return true
        // Clicking away from a colour field gives the keys back to the editor.
        setFocused(null)
        if (panel.mouseClicked(event.x(), event.y(), panelButton(event.button()), event.hasShiftDown())) return true
        if (panel.contains(event.x(), event.y())) return true
        val px = cellX(event.x())
        val py = cellY(event.y())
        if (dragTool != null || event.button() > 1 || !session.pixels.contains(px, py)) return false
        press(event, px, py)
        session.publish()
        return true
    }

    override fun mouseDragged(event: MouseButtonEvent, dx: Double, dy: Double): Boolean {
        if (panel.mouseDragged(event.x(), event.y())) return true
        if (dragTool == null) return super.mouseDragged(event, dx, dy)
        if (event.button() == dragButton) dragTo(cellX(event.x()), cellY(event.y()))
        session.publish()
        return true
    }

    override fun mouseReleased(event: MouseButtonEvent): Boolean {
        val released = panel.mouseReleased()
        val t = dragTool
        if (t != null && event.button() == dragButton) {
            val px = cellX(event.x())
            val py = cellY(event.y())
            dragTo(px, py)
            dragTool = null
            when (t) {
                Tool.PENCIL, Tool.ERASER, Tool.LINE, Tool.RECTANGLE, Tool.ELLIPSE -> {
                    session.end()
                    if (dragColor != 0) panel.noteUsed(dragColor)
                }
                Tool.SELECT ->
                    if (px == startX && py == startY && dragMode == CanvasEditSession.SelectMode.REPLACE) session.deselect()
                    else session.select(PaintOps.rectangle(session.pixels, startX, startY, px, py), dragMode)
                else -> {}
            }
            session.publish()
            super.mouseReleased(event)
            return true
        }
        return super.mouseReleased(event) || released
    }

    /** ColorPanel counts buttons from 1 (left) and 3 (right); the game gives 0 and 1. */
    private fun panelButton(button: Int) = when (button) {
        0 -> 1
        1 -> 3
        else -> button
    }

    private fun cellX(mouseX: Double) = floor((mouseX - canvasX) / zoom).toInt()
    private fun cellY(mouseY: Double) = floor((mouseY - canvasY) / zoom).toInt()

    private fun stamp(x: Int, y: Int, color: Int) =
        Brush.of(shape, size).forEach(x, y) { px, py -> session.paint(px, py, color) }

    private fun press(event: MouseButtonEvent, px: Int, py: Int) {
        val t = tool
        dragTool = t
        dragButton = event.button()
        dragColor = if (t == Tool.ERASER) 0 else OPAQUE or (if (dragButton == 1) panel.secondary else panel.primary)
        dragMode = selectMode(event)
        startX = px
        startY = py
        lastX = px
        lastY = py
        when (t) {
            Tool.PENCIL, Tool.ERASER, Tool.LINE, Tool.RECTANGLE, Tool.ELLIPSE -> {
                session.commitFloating()
                session.begin()
                stamp(px, py, dragColor)
            }
            Tool.BUCKET -> {
                session.commitFloating()
                val pixels = session.pixels
                val region = PaintOps.matchingRegion(pixels, px, py, tolerance, contiguous, session.selection)
                session.begin()
                var i = region.nextSetBit(0)
                while (i >= 0) {
                    session.paint(i % pixels.width, i / pixels.width, dragColor)
                    i = region.nextSetBit(i + 1)
                }
                session.end()
                panel.noteUsed(dragColor)
                dragTool = null
            }
            Tool.PICKER -> pick(px, py)
            Tool.WAND -> {
                session.select(PaintOps.matchingRegion(session.pixels, px, py, tolerance, contiguous), dragMode)
                dragTool = null
            }
            Tool.SELECT -> {}
            Tool.MOVE -> {
                val floating = session.floating
                // Grab the floating image, place it when clicked beside, or lift the selection.
                if (floating == null) {
                    if (session.selection?.get(py * session.pixels.width + px) == false || !session.lift()) dragTool = null
                } else if (!floating.contains(px, py)) {
                    session.commitFloating()
                    dragTool = null
                }
            }
        }
    }

    /** Continues the canvas drag to pixel ([px], [py]), which may lie off the canvas. */
    private fun dragTo(px: Int, py: Int) {
        if (px == lastX && py == lastY) return
        when (dragTool) {
            Tool.PENCIL, Tool.ERASER -> PaintOps.line(lastX, lastY, px, py) { x, y -> stamp(x, y, dragColor) }
            Tool.LINE, Tool.RECTANGLE, Tool.ELLIPSE -> {
                // Rolling the stroke back and drawing the shape again gives a live preview.
                session.abort()
                session.begin()
                drawShape(dragTool!!, px, py)
            }
            Tool.PICKER -> pick(px, py)
            Tool.MOVE -> session.moveFloating(px - lastX, py - lastY)
            else -> {}
        }
        lastX = px
        lastY = py
    }

    private fun drawShape(t: Tool, px: Int, py: Int) {
        val c = dragColor
        when (t) {
            Tool.LINE -> PaintOps.line(startX, startY, px, py) { x, y -> stamp(x, y, c) }
            Tool.RECTANGLE -> PaintOps.rectangleShape(startX, startY, px, py, filled,
                outline = { x, y -> stamp(x, y, c) }, interior = { x, y -> session.paint(x, y, c) })
            else -> PaintOps.ellipseShape(session.pixels, startX, startY, px, py, filled, Brush.MAX_SIZE,
                outline = { x, y -> stamp(x, y, c) }, interior = { x, y -> session.paint(x, y, c) })
        }
    }

    private fun pick(px: Int, py: Int) {
        val pixels = session.pixels
        if (!pixels.contains(px, py)) return
        val c = pixels[px, py]
        if (c ushr 24 == 0) return
        if (dragButton == 1) panel.setSecondary(c and 0xFFFFFF) else panel.setPrimary(c and 0xFFFFFF)
    }

    private fun selectMode(input: InputWithModifiers) = when {
        input.hasShiftDown() -> CanvasEditSession.SelectMode.ADD
        input.hasControlDown() || input.hasAltDown() -> CanvasEditSession.SelectMode.SUBTRACT
        else -> CanvasEditSession.SelectMode.REPLACE
    }

    // ---- keys ----

    override fun keyPressed(event: KeyEvent): Boolean {
        // A focused colour or text field takes every key.
        if (panel.isTyping || focused is EditBox) return super.keyPressed(event)
        val key = event.key()
        val ctrl = event.hasControlDown()
        when {
            event.isEscape() -> when {
                dragTool != null -> {
                    // A shape or stroke in progress is rolled back; a selection drag is dropped.
                    session.abort()
                    dragTool = null
                }
                session.floating != null -> session.cancelFloating()
                else -> return super.keyPressed(event)
            }
            key == KEY_ENTER -> session.commitFloating()
            key == KEY_DELETE || key == KEY_BACKSPACE ->
                if (session.floating != null) session.deleteFloating() else session.fillSelection(0)
            key in KEY_RIGHT..KEY_UP -> {
                val step = if (event.hasShiftDown()) 8 else 1
                if (session.floating != null || (session.selection != null && session.lift())) {
                    when (key) {
                        KEY_RIGHT -> session.moveFloating(step, 0)
                        KEY_LEFT -> session.moveFloating(-step, 0)
                        KEY_DOWN -> session.moveFloating(0, step)
                        else -> session.moveFloating(0, -step)
                    }
                }
            }
            ctrl && key == KEY_Z -> if (event.hasShiftDown()) session.redo() else session.undo()
            ctrl && key == KEY_Y -> session.redo()
            event.isCut() -> clipboard = session.cut() ?: clipboard
            event.isCopy() -> clipboard = session.copy() ?: clipboard
            event.isPaste() -> paste()
            // Select-all has no button, so this key is its only way in.
            event.isSelectAll() -> session.selectAll()
            else -> return super.keyPressed(event)
        }
        session.publish()
        return true
    }

    // ---- drawing ----

    override fun extractBackground(graphics: GuiGraphicsExtractor) {
        graphics.blitSprite(GuiPipeline.TEXTURED, EditorSprites.BACKGROUND, 0, 0, width, height)
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor) {
        graphics.blitSprite(GuiPipeline.TEXTURED, EditorSprites.TOOLBAR, MARGIN, MARGIN, 44, 98)
        graphics.blitSprite(GuiPipeline.TEXTURED, EditorSprites.TOOLBAR, MARGIN, OPTIONS_Y, 44, 44)
        graphics.blitSprite(GuiPipeline.TEXTURED, EditorSprites.TOOLBAR, width - MARGIN - 26, MARGIN, 26, 152)

        val pixels = session.pixels
        val w = pixels.width
        val h = pixels.height
        graphics.blitSprite(GuiPipeline.TEXTURED, EditorSprites.CANVAS_FRAME, canvasX - 4, canvasY - 4,
            w * zoom + 8, h * zoom + 8)
        // A blank canvas shows the 16x16 cloth, repeated once per block.
        val tileSize = if (canvas.isBlank()) CanvasPixels.PIXELS_PER_BLOCK else 0
        graphics.blit(GuiPipeline.TEXTURED, CanvasTextures.of(canvas), canvasX, canvasY, 0f, 0f, w * zoom, h * zoom,
            w, h, if (tileSize > 0) tileSize else w, if (tileSize > 0) tileSize else h)

        session.floating?.let { f ->
            val clip = f.clip
            var i = clip.mask.nextSetBit(0)
            while (i >= 0) {
                val x = f.x + i % clip.width
                val y = f.y + i / clip.width
                if (pixels.contains(x, y) && clip.argb[i] != 0) cell(graphics, x, y, clip.argb[i])
                i = clip.mask.nextSetBit(i + 1)
            }
        }

        if (grid && zoom >= 4) {
            for (x in 0..w) {
                graphics.fill(canvasX + x * zoom, canvasY, canvasX + x * zoom + 1, canvasY + h * zoom, gridInk(x))
            }
            for (y in 0..h) {
                graphics.fill(canvasX, canvasY + y * zoom, canvasX + w * zoom + 1, canvasY + y * zoom + 1, gridInk(y))
            }
        }

        session.selection?.let { mask ->
            if (outlineVersion != session.selectionVersion) {
                outline = PaintOps.outline(mask, w, h)
                outlineVersion = session.selectionVersion
            }
            for (s in outline.indices step 4) {
                line(graphics, outline[s], outline[s + 1], outline[s + 2], outline[s + 3])
            }
        }
        if (dragTool == Tool.SELECT) {
            val x0 = minOf(startX, lastX)
            val y0 = minOf(startY, lastY)
            val x1 = maxOf(startX, lastX) + 1
            val y1 = maxOf(startY, lastY) + 1
            line(graphics, x0, y0, x1, y0)
            line(graphics, x0, y1, x1, y1)
            line(graphics, x0, y0, x0, y1)
            line(graphics, x1, y0, x1, y1)
        }

        panel.extract(graphics)
        super.extractRenderState(graphics)
    }

    private fun cell(graphics: GuiGraphicsExtractor, x: Int, y: Int, argb: Int) =
        graphics.fill(canvasX + x * zoom, canvasY + y * zoom, canvasX + (x + 1) * zoom, canvasY + (y + 1) * zoom, argb)

    /** A one-pixel line along pixel edges from ([x1], [y1]) to ([x2], [y2]), in canvas pixels. */
    private fun line(graphics: GuiGraphicsExtractor, x1: Int, y1: Int, x2: Int, y2: Int) =
        graphics.fill(canvasX + x1 * zoom, canvasY + y1 * zoom, canvasX + x2 * zoom + 1, canvasY + y2 * zoom + 1,
            EditorSprites.INK)

    /** Block edges every 16 pixels are drawn stronger than the pixel edges between them. */
    private fun gridInk(i: Int) = if (i % CanvasPixels.PIXELS_PER_BLOCK == 0) EditorSprites.INK_SOFT else EditorSprites.INK_SOFT and 0x40FFFFFF

    override fun added() {
        super.added()
        hud.hide()
    }

    override fun removed() {
        // A stroke left open by a drag is closed; a lift has already erased the pixels under a
        // floating image, so it is placed before leaving; then the unsent changes go out.
        dragTool = null
        session.commitFloating()
        session.end()
        session.flush()
        if (::panel.isInitialized) panel.save()
        hud.restore()
        super.removed()
    }

    override fun isPauseScreen(): Boolean = false

    /** The tools, in button order, with the EditorText key and icon of each. */
    private enum class Tool(val key: String, val icon: Identifier) {
        PENCIL("pencil", Icons.PENCIL),
        ERASER("eraser", Icons.ERASER),
        BUCKET("bucket", Icons.BUCKET),
        PICKER("picker", Icons.PICKER),
        WAND("wand", Icons.WAND),
        SELECT("select", Icons.SELECT),
        MOVE("move", Icons.MOVE),
        LINE("line", Icons.LINE),
        RECTANGLE("rectangle", Icons.RECTANGLE),
        ELLIPSE("ellipse", Icons.ELLIPSE),
    }

    /** Editor-wide choices, kept while the game runs so a reopened editor starts where it left off. */
    private companion object {
        const val MARGIN = 4
        const val OPTIONS_Y = 106
        const val VIEW_LEFT = 124
        const val FLUSH_TICKS = 4
        const val OPAQUE = 0xFF000000.toInt()

        // GLFW key codes.
        const val KEY_Y = 89
        const val KEY_Z = 90
        const val KEY_ENTER = 257
        const val KEY_BACKSPACE = 259
        const val KEY_DELETE = 261
        const val KEY_RIGHT = 262
        const val KEY_LEFT = 263
        const val KEY_DOWN = 264
        const val KEY_UP = 265

        var tool = Tool.PENCIL
        var shape = BrushShape.SQUARE
        var size = 1
        var tolerance = 0
        var contiguous = true
        var filled = false
        var grid = false
        var clipboard: CanvasEditSession.Clip? = null
    }
}
