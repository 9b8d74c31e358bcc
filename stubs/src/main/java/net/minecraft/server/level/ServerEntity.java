/* Stand-in for Minecraft's ServerEntity: the server's tracking of one entity — who sees it, and sending its changes. */
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;

public class ServerEntity {
    private final ServerLevel level;
    private final Entity entity;
    private final Set<ServerPlayer> seenBy = new LinkedHashSet<>();

    public ServerEntity(ServerLevel level, Entity entity) {
        this.level = level;
        this.entity = entity;
    }

    public Entity entity() {
        return entity;
    }

    public ServerLevel level() {
        return level;
    }

    public Set<ServerPlayer> seenBy() {
        return Set.copyOf(seenBy);
    }

    public boolean isSeenBy(ServerPlayer player) {
        return seenBy.contains(player);
    }

    /** Starts showing the entity to the player: spawn packet, its synched values, then the entity's own hook. */
    public void addPairing(ServerPlayer player) {
        if (!seenBy.add(player)) return;
        player.connection.send(entity.getAddEntityPacket(this));
        List<SynchedEntityData.DataValue<?>> values = entity.getEntityData().getNonDefaultValues();
        if (values != null && !values.isEmpty()) {
            player.connection.send(new ClientboundSetEntityDataPacket(entity.getId(), values));
        }
        entity.startSeenByPlayer(player);
    }

    /** Stops showing the entity to the player. */
    public void removePairing(ServerPlayer player) {
        if (!seenBy.remove(player)) return;
        entity.stopSeenByPlayer(player);
        if (player.connection.isConnected()) player.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId()));
    }

    /** Sends synched values changed since the last call to everyone who sees the entity. */
    public void sendChanges() {
        if (!entity.getEntityData().isDirty()) return;
        List<SynchedEntityData.DataValue<?>> dirty = entity.getEntityData().packDirty();
        if (dirty != null && !dirty.isEmpty()) broadcast(new ClientboundSetEntityDataPacket(entity.getId(), dirty));
    }

    public void broadcast(Packet<?> packet) {
        for (ServerPlayer player : seenBy) player.connection.send(packet);
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(seenBy)) removePairing(player);
    }
}
