/* Stand-in for Minecraft's InputWithModifiers: an input event that carries GLFW modifier bits. */
package net.minecraft.client.input;

public interface InputWithModifiers {
    int MOD_SHIFT = 0x1;
    int MOD_CONTROL = 0x2;
    int MOD_ALT = 0x4;
    int MOD_SUPER = 0x8;

    /** The GLFW modifier bits held when the input happened. */
    int modifiers();

    /** The key or button code of this input. */
    int input();

    default boolean hasShiftDown() {
        return (modifiers() & MOD_SHIFT) != 0;
    }

    default boolean hasControlDown() {
        return (modifiers() & MOD_CONTROL) != 0;
    }

    default boolean hasAltDown() {
        return (modifiers() & MOD_ALT) != 0;
    }

    default boolean isEscape() {
        return input() == KeyEvent.KEY_ESCAPE;
    }

    default boolean isConfirmation() {
        return input() == KeyEvent.KEY_ENTER || input() == KeyEvent.KEY_SPACE || input() == KeyEvent.KEY_KP_ENTER;
    }

    default boolean isSelectAll() {
        return input() == KeyEvent.KEY_A && hasControlDown() && !hasShiftDown() && !hasAltDown();
    }

    default boolean isCopy() {
        return input() == KeyEvent.KEY_C && hasControlDown() && !hasShiftDown() && !hasAltDown();
    }

    default boolean isCut() {
        return input() == KeyEvent.KEY_X && hasControlDown() && !hasShiftDown() && !hasAltDown();
    }

    default boolean isPaste() {
        return input() == KeyEvent.KEY_V && hasControlDown() && !hasShiftDown() && !hasAltDown();
    }
}
