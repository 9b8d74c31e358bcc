/*
 * Stand-in for Minecraft's AbstractWidget: a rectangle on a screen with a message, tooltip, hover,
 * focus and visibility, that turns left clicks inside it into onClick/onDrag/onRelease.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    private int widgetX;
    private int widgetY;
    private int widgetWidth;
    private int widgetHeight;
    private Component message;
    private Tooltip tooltip;
    private boolean hovered;
    private boolean focused;
    public boolean active = true;
    public boolean visible = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.widgetX = x;
        this.widgetY = y;
        this.widgetWidth = width;
        this.widgetHeight = height;
        this.message = message;
    }

    public int getX() {
        return widgetX;
    }

    public void setX(int x) {
        this.widgetX = x;
    }

    public int getY() {
        return widgetY;
    }

    public void setY(int y) {
        this.widgetY = y;
    }

    public void setPosition(int x, int y) {
        this.widgetX = x;
        this.widgetY = y;
    }

    public int getWidth() {
        return widgetWidth;
    }

    public void setWidth(int width) {
        this.widgetWidth = width;
    }

    public int getHeight() {
        return widgetHeight;
    }

    public void setHeight(int height) {
        this.widgetHeight = height;
    }

    public int getRight() {
        return widgetX + widgetWidth;
    }

    public int getBottom() {
        return widgetY + widgetHeight;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** Whether the mouse was over the widget when it was last drawn. */
    public boolean isHovered() {
        return hovered;
    }

    public boolean isHoveredOrFocused() {
        return hovered || focused;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isActive() {
        return visible && active;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** Recomputes hover, draws the widget when visible, then queues its tooltip when hovered. */
    @Override
    public final void extractRenderState(GuiGraphicsExtractor graphics) {
        if (!visible) {
            hovered = false;
            return;
        }
        int mx = graphics.mouseX(), my = graphics.mouseY();
        // Unlike Minecraft, hover here goes through isMouseOver, so an inactive widget never
        // counts as hovered and shows no tooltip; Minecraft tracks hover from position alone.
        hovered = graphics.containsPointInScissor(mx, my) && isMouseOver(mx, my);
        extractWidgetRenderState(graphics);
        if (hovered && tooltip != null) graphics.setTooltipForNextFrame(tooltip, mx, my);
    }

    /** Draws the widget's contents. */
    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics);

    @Override
    public boolean isMouseOver(double mx, double my) {
        return visible && active && mx >= widgetX && my >= widgetY && mx < widgetX + widgetWidth && my < widgetY + widgetHeight;
    }

    protected boolean isValidClickButton(MouseButtonEvent event) {
        return event.button() == MouseButtonEvent.BUTTON_LEFT;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isActive() || !isValidClickButton(event) || !isMouseOver(event.x(), event.y())) return false;
        // Unlike Minecraft, no click sound plays before onClick.
        onClick(event, doubleClick);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (!isValidClickButton(event)) return false;
        onDrag(event, dx, dy);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (!isValidClickButton(event)) return false;
        onRelease(event);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    protected void onDrag(MouseButtonEvent event, double dx, double dy) {
    }

    public void onRelease(MouseButtonEvent event) {
    }

    @Override
    public final void updateNarration(NarrationElementOutput output) {
        updateWidgetNarration(output);
    }

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    /** Narrates the message as the title, plus a usage hint when the widget is active. */
    protected void defaultButtonNarrationText(NarrationElementOutput output) {
        // Minecraft wraps the message for narration as a button title; this stub adds the bare
        // message.
        output.add("title", message);
        if (active) output.add("usage", Component.translatable(focused ? "narration.button.usage.focused" : "narration.button.usage.hovered"));
    }
}
