/* Stand-in for Minecraft's MouseButtonEvent: a mouse button press or release at GUI coordinates. */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
    public static final int BUTTON_LEFT = 0;
    public static final int BUTTON_RIGHT = 1;
    public static final int BUTTON_MIDDLE = 2;

    public MouseButtonEvent(double x, double y, int button) {
        this(x, y, button, 0);
    }

    @Override
    public int input() {
        return button;
    }
}
