/*
 * Stand-in for Minecraft's Screen: a full-window GUI with a title and child widgets. It runs the
 * vanilla lifecycle (added, init, tick, removed, onClose), passes mouse and key input to its children
 * the way ContainerEventHandler does (click focuses the child under the cursor and starts a drag,
 * drags go to the focused child, keys and characters go to the focused child, Tab moves focus,
 * Escape closes), and draws its renderables in the order they were added.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    protected int width;
    protected int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<NarratableEntry> narratables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    // ---- lifecycle ----

    /** Sets the screen up for a window of the given GUI size: clears the widgets and runs init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        focused = null;
        dragging = false;
        init();
        initialized = true;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Adds the screen's widgets; runs on every open and resize. */
    protected void init() {
    }

    /** Called when the screen becomes the open screen, before init. */
    public void added() {
    }

    /** Called when the screen stops being the open screen. */
    public void removed() {
    }

    /** Called every client tick while the screen is open. */
    public void tick() {
    }

    /** Closes the screen (Escape). */
    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    // ---- widgets ----

    public <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return addWidget(widget);
    }

    public <T extends Renderable> T addRenderableOnly(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    public <T extends GuiEventListener & NarratableEntry> T addWidget(T widget) {
        children.add(widget);
        narratables.add(widget);
        return widget;
    }

    public void removeWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) renderables.remove(renderable);
        if (widget instanceof NarratableEntry narratable) narratables.remove(narratable);
        children.remove(widget);
        if (focused == widget) focused = null;
    }

    public void clearWidgets() {
        renderables.clear();
        children.clear();
        narratables.clear();
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public List<Renderable> renderables() {
        return renderables;
    }

    // ---- focus ----

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    // ---- input ----

    @Override
    public boolean isMouseOver(double x, double y) {
        return true;
    }

    /** The child under the point, in reverse drawing order is not needed: the first that claims it. */
    public GuiEventListener getChildAt(double x, double y) {
        for (GuiEventListener child : children) {
            if (child.isMouseOver(x, y)) return child;
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                if (event.button() == MouseButtonEvent.BUTTON_LEFT) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == MouseButtonEvent.BUTTON_LEFT && isDragging()) {
            setDragging(false);
            if (focused != null) return focused.mouseReleased(event);
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (focused != null && isDragging() && event.button() == MouseButtonEvent.BUTTON_LEFT) {
            return focused.mouseDragged(event, dx, dy);
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        GuiEventListener child = getChildAt(x, y);
        return child != null && child.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public void mouseMoved(double x, double y) {
        for (GuiEventListener child : children) child.mouseMoved(x, y);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) return true;
        if (event.key() == KeyEvent.KEY_TAB) {
            moveFocus(!event.hasShiftDown());
            return true;
        }
        return false;
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        return focused != null && focused.keyReleased(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    private void moveFocus(boolean forward) {
        List<GuiEventListener> candidates = new ArrayList<>();
        for (GuiEventListener child : children) {
            if (!(child instanceof net.minecraft.client.gui.components.AbstractWidget w) || w.isActive()) candidates.add(child);
        }
        if (candidates.isEmpty()) return;
        int index = focused == null ? -1 : candidates.indexOf(focused);
        int next = forward ? index + 1 : (index < 0 ? candidates.size() - 1 : index - 1);
        setFocused(candidates.get(Math.floorMod(next, candidates.size())));
    }

    // ---- drawing ----

    /** One GUI frame: background first, then the screen, then tooltips. */
    public void extractFrame(GuiGraphicsExtractor graphics) {
        extractBackground(graphics);
        extractRenderState(graphics);
        graphics.extractDeferredElements(font);
    }

    /** Draws behind the screen: a dark translucent wash. */
    public void extractBackground(GuiGraphicsExtractor graphics) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    /** Draws every renderable in the order it was added. */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        for (Renderable renderable : List.copyOf(renderables)) renderable.extractRenderState(graphics);
    }
}
