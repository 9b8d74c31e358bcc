/* Stand-in for Minecraft's GameRules: a world's rule values. */
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

/**
 * Values are keyed by rule object; an unset rule, or one set to null, reads as its default.
 */
public class GameRules {
    public static final GameRule<Boolean> ENTITY_DROPS = new GameRule<>("entity_drops", true);
    public static final GameRule<Boolean> BLOCK_DROPS = new GameRule<>("block_drops", true);
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mob_griefing", true);
    public static final GameRule<Boolean> ADVANCE_TIME = new GameRule<>("advance_time", true);
    public static final GameRule<Integer> SPAWN_RADIUS = new GameRule<>("respawn_radius", 10);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        Object value = values.get(rule);
        return value != null ? (T) value : rule.defaultValue();
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
