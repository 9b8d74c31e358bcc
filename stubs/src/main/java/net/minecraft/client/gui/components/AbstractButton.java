/* Stand-in for Minecraft's AbstractButton: a widget that calls onPress on a click or on Enter/Space while focused. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress(InputWithModifiers input);

    /** Draws the button's face. */
    protected abstract void extractContents(GuiGraphicsExtractor graphics);

    @Override
    protected final void extractWidgetRenderState(GuiGraphicsExtractor graphics) {
        extractContents(graphics);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Unlike Minecraft, this stub requires focus here and plays no click sound before onPress.
        if (!isActive() || !isFocused() || !event.isConfirmation()) return false;
        onPress(event);
        return true;
    }
}
