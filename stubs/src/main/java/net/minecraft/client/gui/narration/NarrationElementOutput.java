/* Stand-in for Minecraft's NarrationElementOutput: collects narration text by kind ("title", "usage", ...). */
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(String kind, Component text);

    /** An output that keeps what it is given, for reading back. */
    final class Collecting implements NarrationElementOutput {
        public final java.util.List<String> lines = new java.util.ArrayList<>();

        @Override
        public void add(String kind, Component text) {
            lines.add(kind + ": " + text.getString());
        }
    }
}
