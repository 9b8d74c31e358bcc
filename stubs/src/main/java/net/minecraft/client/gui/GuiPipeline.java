/* Stand-in for Minecraft's GuiPipeline: names the GUI draw pipeline a sprite or texture blit goes through. */
package net.minecraft.client.gui;

public final class GuiPipeline {
    /** Textured quads with alpha blending: sprites and texture blits. */
    public static final GuiPipeline TEXTURED = new GuiPipeline("gui_textured");

    private final String name;

    private GuiPipeline(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
