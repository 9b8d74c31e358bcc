/* Stand-in for Minecraft's NarratableEntry: a GUI element the narrator can describe. */
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    /** Writes this element's narration. */
    void updateNarration(NarrationElementOutput output);

    default boolean isActive() {
        return true;
    }
}
