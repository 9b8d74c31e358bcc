/* Stand-in for Minecraft's KeyMapping: a named key binding that remembers whether it is held and how often it was clicked. */
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int defaultKey) {
        this.name = name;
        this.defaultKey = defaultKey;
    }

    public String getName() {
        return name;
    }

    public int getDefaultKey() {
        return defaultKey;
    }

    public boolean isDown() {
        return down;
    }

    /** Presses or releases the key; a press counts one click. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    /** Consumes one click, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
