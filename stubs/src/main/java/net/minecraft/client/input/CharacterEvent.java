/* Stand-in for Minecraft's CharacterEvent: a typed character (code point) with modifiers. */
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public CharacterEvent(int codepoint) {
        this(codepoint, 0);
    }

    /** The typed character as a string. */
    public String codepointAsString() {
        return Character.toString(codepoint);
    }

    /** Whether the character may be typed into a text field (no control characters). */
    public boolean isAllowedChatCharacter() {
        return codepoint >= 32 && codepoint != 127;
    }
}
