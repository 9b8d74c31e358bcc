/* Stand-in for Minecraft's ClientboundAddEntityPacket: spawns an entity on the client (id, uuid, type, position, rotation, data). */
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundAddEntityPacket> STREAM_CODEC =
            StreamCodec.ofMember(ClientboundAddEntityPacket::write, ClientboundAddEntityPacket::new);

    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x;
    private final double y;
    private final double z;
    private final double xa;
    private final double ya;
    private final double za;
    private final float xRot;
    private final float yRot;
    private final float yHeadRot;
    private final int data;

    /** Spawns {@code entity} at {@code pos} (its block position, as hanging entities do) with {@code data}. */
    public ClientboundAddEntityPacket(Entity entity, int data, BlockPos pos) {
        this(entity.getId(), entity.getUUID(), pos.getX(), pos.getY(), pos.getZ(), entity.getXRot(), entity.getYRot(),
                entity.getType(), data, 0.0, 0.0, 0.0, entity.getYRot());
    }

    public ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float xRot, float yRot,
                                      EntityType<?> type, int data, double xa, double ya, double za, double yHeadRot) {
        this.id = id;
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
        this.yHeadRot = (float) yHeadRot;
        this.type = type;
        this.data = data;
        this.xa = xa;
        this.ya = ya;
        this.za = za;
    }

    private ClientboundAddEntityPacket(RegistryFriendlyByteBuf buffer) {
        this.id = buffer.readVarInt();
        this.uuid = buffer.readUUID();
        this.type = BuiltInRegistries.ENTITY_TYPE.getValue(buffer.readIdentifier());
        this.x = buffer.readDouble();
        this.y = buffer.readDouble();
        this.z = buffer.readDouble();
        this.xa = buffer.readDouble();
        this.ya = buffer.readDouble();
        this.za = buffer.readDouble();
        this.xRot = buffer.readFloat();
        this.yRot = buffer.readFloat();
        this.yHeadRot = buffer.readFloat();
        this.data = buffer.readVarInt();
    }

    /**
     * Writes the entity type as its identifier, the velocity as full doubles and the angles as
     * full floats, so angles read back exactly. Minecraft's own packet sends the type as its
     * numeric registry id, packs each angle into one byte and sends velocity in a compact form, so
     * its angles come back rounded.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(id);
        buffer.writeUUID(uuid);
        buffer.writeIdentifier(BuiltInRegistries.ENTITY_TYPE.getKey(type));
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);
        buffer.writeDouble(xa);
        buffer.writeDouble(ya);
        buffer.writeDouble(za);
        buffer.writeFloat(xRot);
        buffer.writeFloat(yRot);
        buffer.writeFloat(yHeadRot);
        buffer.writeVarInt(data);
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleAddEntity(this);
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getXa() {
        return xa;
    }

    public double getYa() {
        return ya;
    }

    public double getZa() {
        return za;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public int getData() {
        return data;
    }
}
