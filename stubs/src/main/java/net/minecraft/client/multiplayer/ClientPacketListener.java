/*
 * Stand-in for Minecraft's ClientPacketListener: the client's end of the play connection to the
 * integrated server. Packets the server sends to the player arrive here and are handled on the
 * client thread: entities are created and recreated from add-entity packets, synched data is
 * applied, removed entities are dropped, and system messages are kept and logged.
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientPacketListener implements ClientGamePacketListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("ClientPacketListener");
    private final Minecraft minecraft;
    private final ClientLevel level;
    private final ServerPlayer serverPlayer;
    private final List<Component> messages = new ArrayList<>();
    private final List<Packet<?>> received = new ArrayList<>();

    public ClientPacketListener(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.level = level;
        this.serverPlayer = serverPlayer;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    public ClientLevel getLevel() {
        return level;
    }

    /** The server-side player this connection belongs to (integrated server). */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Takes a packet from the server and handles it on the client thread. */
    @SuppressWarnings("unchecked")
    public void receive(Packet<?> packet) {
        minecraft.execute(() -> {
            if (received.size() >= 1024) received.remove(0);
            received.add(packet);
            ((Packet<ClientGamePacketListener>) packet).handle(this);
        });
    }

    /** The most recent packets handled (up to 1024), oldest first. */
    public List<Packet<?>> receivedPackets() {
        return List.copyOf(received);
    }

    @Override
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        if (minecraft.player != null && packet.getId() == minecraft.player.getId()) return;
        Entity existing = level.getEntity(packet.getId());
        if (existing != null) level.removeEntity(existing.getId(), Entity.RemovalReason.DISCARDED);
        Entity entity = packet.getType().create(level);
        if (entity == null) {
            LOGGER.warn("Skipping entity with id {} of type {}: it cannot be created on the client", packet.getId(), packet.getType());
            return;
        }
        entity.recreateFromPacket(packet);
        level.addEntity(entity);
    }

    @Override
    public void handleSetEntityData(ClientboundSetEntityDataPacket packet) {
        Entity entity = level.getEntity(packet.id());
        if (entity != null) entity.getEntityData().assignValues(packet.packedItems());
    }

    @Override
    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        packet.getEntityIds().forEach(id -> level.removeEntity(id, Entity.RemovalReason.DISCARDED));
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        messages.add(packet.content());
        LOGGER.info("[{}] {}", packet.overlay() ? "Overlay" : "Chat", packet.content().getString());
    }

    /** Chat and overlay messages received so far, oldest first. */
    public List<Component> messages() {
        return List.copyOf(messages);
    }
}
