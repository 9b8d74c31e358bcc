/* Stand-in for Minecraft's Gui manager: the open screen and the HUD. */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private final Hud hud = new Hud();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Hud getHud() {
        return hud;
    }

    /** The open screen, or null. */
    public Screen screen() {
        return screen;
    }

    /**
     * Opens a screen, vanilla order: removed() on the old one, store the new one, added(), then
     * init with the window's GUI size. Null closes the open screen.
     */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null) old.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(minecraft, minecraft.getGuiScaledWidth(), minecraft.getGuiScaledHeight());
        }
    }

    /** Re-lays the open screen out for a new window size. */
    public void resize(int width, int height) {
        if (screen != null) screen.resize(width, height);
    }
}
