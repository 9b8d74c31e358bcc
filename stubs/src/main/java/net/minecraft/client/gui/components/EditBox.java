/*
 * Stand-in for Minecraft's EditBox: a one-line text field. While focused it takes typed characters
 * and editing keys (backspace, delete, arrows, home, end, select all); every change, typed or set,
 * goes to the responder. Text is drawn as glyph boxes.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int selection;
    private boolean bordered = true;
    private boolean editable = true;
    private boolean textShadow = true;
    private int textColor = 0xFFE0E0E0;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the maximum length), moves the cursor to the end and notifies the responder. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = selection = value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            selection = Math.min(selection, maxLength);
            changed();
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public boolean isBordered() {
        return bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextShadow(boolean shadow) {
        this.textShadow = shadow;
    }

    public int getCursorPosition() {
        return cursor;
    }

    public void setCursorPosition(int pos) {
        cursor = selection = Math.max(0, Math.min(value.length(), pos));
    }

    public void moveCursorToEnd(boolean select) {
        cursor = value.length();
        if (!select) selection = cursor;
    }

    public void setHighlightPos(int pos) {
        selection = Math.max(0, Math.min(value.length(), pos));
    }

    public String getHighlighted() {
        return value.substring(Math.min(cursor, selection), Math.max(cursor, selection));
    }

    /** Replaces the selection with text, keeping within the maximum length. */
    public void insertText(String text) {
        int start = Math.min(cursor, selection), end = Math.max(cursor, selection);
        int room = maxLength - value.length() + (end - start);
        // Unlike Minecraft, inserted text is not stripped of characters disallowed in chat; only
        // typed characters are checked, in charTyped.
        if (text.length() > room) text = text.substring(0, Math.max(0, room));
        String next = value.substring(0, start) + text + value.substring(end);
        if (!filter.test(next)) return;
        value = next;
        cursor = selection = start + text.length();
        changed();
    }

    private void deleteChars(int direction) {
        if (cursor != selection) {
            insertText("");
            return;
        }
        int from = direction < 0 ? Math.max(0, cursor - 1) : cursor;
        int to = direction < 0 ? cursor : Math.min(value.length(), cursor + 1);
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = selection = from;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    public boolean canConsumeInput() {
        return isVisible() && isFocused() && editable;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput() || !event.isAllowedChatCharacter()) return false;
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        if (event.isSelectAll()) {
            cursor = value.length();
            selection = 0;
            return true;
        }
        // Minecraft also handles copy, cut and paste and Ctrl word jumps here; this stub has no
        // clipboard or word keys.
        switch (event.key()) {
            case KeyEvent.KEY_BACKSPACE -> deleteChars(-1);
            case KeyEvent.KEY_DELETE -> deleteChars(1);
            case KeyEvent.KEY_LEFT -> {
                cursor = Math.max(0, cursor - 1);
                if (!event.hasShiftDown()) selection = cursor;
            }
            case KeyEvent.KEY_RIGHT -> {
                cursor = Math.min(value.length(), cursor + 1);
                if (!event.hasShiftDown()) selection = cursor;
            }
            case KeyEvent.KEY_HOME -> {
                cursor = 0;
                if (!event.hasShiftDown()) selection = cursor;
            }
            case KeyEvent.KEY_END -> {
                cursor = value.length();
                if (!event.hasShiftDown()) selection = cursor;
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int textX = bordered ? getX() + 4 : getX();
        // Minecraft measures real glyph widths from its scroll offset; this stub divides the click
        // offset by a fixed advance and rounds to the nearest boundary.
        setCursorPosition((int) Math.round((event.x() - textX) / Font.GLYPH_ADVANCE));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics) {
        int textX = getX(), textY = getY();
        if (bordered) {
            // Minecraft draws the bordered box from a sprite; this stub fills a light outline and
            // a black inside.
            graphics.fill(getX() - 1, getY() - 1, getX() + getWidth() + 1, getY() + getHeight() + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
            textX += 4;
            textY += (getHeight() - 8) / 2;
        }
        int fits = Math.max(0, (getWidth() - (bordered ? 8 : 0)) / Font.GLYPH_ADVANCE);
        // Unlike Minecraft, which scrolls to keep the cursor in view, this stub always shows the
        // last characters that fit, and its cursor does not blink.
        String shown = value.length() > fits ? value.substring(value.length() - fits) : value;
        graphics.text(font, shown, textX, textY, textColor, textShadow);
        if (isFocused()) {
            int cursorX = textX + Math.min(cursor, fits) * Font.GLYPH_ADVANCE;
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, textColor);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add("title", Component.translatable("narration.edit_box", value));
    }
}
