/* Stand-in for Minecraft's ClientGamePacketListener: the client's handler of play packets (entity spawn, data, removal). */
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleAddEntity(ClientboundAddEntityPacket packet);

    void handleSetEntityData(ClientboundSetEntityDataPacket packet);

    void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet);

    /** A chat or action-bar message from the server; the client shows it (ignored unless overridden). */
    default void handleSystemChat(ClientboundSystemChatPacket packet) {
    }
}
