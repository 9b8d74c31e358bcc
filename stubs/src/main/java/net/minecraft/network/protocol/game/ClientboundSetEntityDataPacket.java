/* Stand-in for Minecraft's ClientboundSetEntityDataPacket: changed synched values of one entity. */
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.SynchedEntityData;

public record ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems)
        implements Packet<ClientGamePacketListener> {
    public static final int EOF_MARKER = 255;
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundSetEntityDataPacket> STREAM_CODEC =
            StreamCodec.of(ClientboundSetEntityDataPacket::write, ClientboundSetEntityDataPacket::read);

    private static void write(RegistryFriendlyByteBuf buffer, ClientboundSetEntityDataPacket packet) {
        buffer.writeVarInt(packet.id);
        for (SynchedEntityData.DataValue<?> value : packet.packedItems) {
            value.write(buffer);
        }
        buffer.writeByte(EOF_MARKER);
    }

    private static ClientboundSetEntityDataPacket read(RegistryFriendlyByteBuf buffer) {
        int id = buffer.readVarInt();
        List<SynchedEntityData.DataValue<?>> values = new ArrayList<>();
        int index;
        while ((index = buffer.readUnsignedByte()) != EOF_MARKER) {
            values.add(SynchedEntityData.DataValue.read(buffer, index));
        }
        return new ClientboundSetEntityDataPacket(id, values);
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetEntityData(this);
    }
}
