/* Stand-in for Minecraft's EntitySpawnReason: why an entity is being made. */
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL,
    COMMAND,
    SPAWN_ITEM_USE,
    LOAD,
    EVENT,
    TRIGGERED
}
