/* Stand-in for Minecraft's Font: measures text with a fixed 6-pixel advance per character, 9 pixels tall. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** Horizontal advance of one glyph, in GUI pixels (vanilla's glyphs are 5 wide plus 1 space). */
    public static final int GLYPH_ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * GLYPH_ADVANCE;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    /** Splits a text into lines no wider than maxWidth, breaking at spaces where possible. */
    public java.util.List<String> split(String text, int maxWidth) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        int perLine = Math.max(1, maxWidth / GLYPH_ADVANCE);
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (candidate.length() <= perLine) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) lines.add(line.toString());
                line.setLength(0);
                while (word.length() > perLine) {
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
