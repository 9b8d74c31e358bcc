/* Stand-in for Minecraft's Lighting: which preset of shader light directions is active. */
package com.mojang.blaze3d.platform;

public class Lighting implements AutoCloseable {
    private Entry current = Entry.LEVEL;
    /** Every preset set, in order. */
    public final java.util.List<Entry> history = new java.util.ArrayList<>();

    public void setupFor(Entry entry) {
        current = entry;
        history.add(entry);
    }

    public Entry current() {
        return current;
    }

    @Override
    public void close() {
    }

    public enum Entry {
        LEVEL,
        ITEMS_FLAT,
        ITEMS_3D,
        ENTITY_IN_UI,
        PLAYER_SKIN
    }
}
