/* Stand-in for Jade's entity accessor: wraps the looked-at entity. */
package snownee.jade.impl;

import net.minecraft.world.entity.Entity;

import snownee.jade.api.EntityAccessor;

public record EntityAccessorImpl(Entity entity) implements EntityAccessor {
    @Override
    public Entity getEntity() {
        return entity;
    }
}
