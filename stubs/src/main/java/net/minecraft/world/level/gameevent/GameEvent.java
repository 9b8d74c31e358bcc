/* Stand-in for Minecraft's GameEvent: a vibration-style world event. */
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

/**
 * Minecraft registers its events in the game-event registry, while this stub wraps each one
 * directly without registering it.
 */
public record GameEvent(String name, int notificationRadius) {
    public static final Holder<GameEvent> ENTITY_PLACE = Holder.direct(new GameEvent("entity_place", 16));
    public static final Holder<GameEvent> ENTITY_DAMAGE = Holder.direct(new GameEvent("entity_damage", 16));
    public static final Holder<GameEvent> ENTITY_INTERACT = Holder.direct(new GameEvent("entity_interact", 16));
    public static final Holder<GameEvent> BLOCK_CHANGE = Holder.direct(new GameEvent("block_change", 16));
    public static final Holder<GameEvent> SHEAR = Holder.direct(new GameEvent("shear", 16));
}
