/* Stand-in for Fabric API's PlayerLookup: the server players that track (see) an entity. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** The players the server level currently has paired with the entity; empty for a client-side entity. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        if (entity.level() instanceof ServerLevel level) return level.getTrackingPlayers(entity);
        return List.of();
    }
}
