/* Stand-in for Minecraft's HUD state (F1): whether the in-game overlay is hidden. */
package net.minecraft.client.gui;

public class Hud {
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    /** Flips the hidden flag, as F1 does. */
    public void toggle() {
        hidden = !hidden;
    }
}
