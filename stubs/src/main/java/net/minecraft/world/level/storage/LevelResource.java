/* Stand-in for Minecraft's LevelResource: a well-known path inside the world folder. */
package net.minecraft.world.level.storage;

/**
 * Wraps a path name inside the world folder; toString prefixes a slash.
 */
public final class LevelResource {
    public static final LevelResource DATA = new LevelResource("data");
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
    public static final LevelResource LEVEL_DATA_FILE = new LevelResource("level.dat");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
