/* Stand-in for Minecraft's ComponentContents: what a component says (plain text, a translation key, ...). */
package net.minecraft.network.chat;

public interface ComponentContents {
    /** Appends this content's text (resolved, for translations) to {@code out}. */
    void visit(StringBuilder out);
}
