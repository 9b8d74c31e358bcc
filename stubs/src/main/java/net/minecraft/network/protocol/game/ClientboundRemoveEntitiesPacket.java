/* Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: entities the client must drop. */
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;

public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {
    public static final StreamCodec<FriendlyByteBuf, ClientboundRemoveEntitiesPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeVarInt(packet.entityIds.size());
                for (int i = 0; i < packet.entityIds.size(); i++) {
                    buffer.writeVarInt(packet.entityIds.getInt(i));
                }
            },
            buffer -> {
                int size = buffer.readVarInt();
                int[] ids = new int[size];
                for (int i = 0; i < size; i++) {
                    ids[i] = buffer.readVarInt();
                }
                return new ClientboundRemoveEntitiesPacket(ids);
            });

    private final IntList entityIds;

    public ClientboundRemoveEntitiesPacket(IntList entityIds) {
        this.entityIds = new IntArrayList(entityIds);
    }

    public ClientboundRemoveEntitiesPacket(int... entityIds) {
        this.entityIds = new IntArrayList(entityIds);
    }

    public IntList getEntityIds() {
        return entityIds;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleRemoveEntities(this);
    }
}
