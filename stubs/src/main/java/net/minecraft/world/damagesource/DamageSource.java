/* Stand-in for Minecraft's DamageSource: the kind of damage and who caused it. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(String msgId, Entity entity) {
        this(msgId, entity, entity);
    }

    public DamageSource(String msgId) {
        this(msgId, null, null);
    }

    /** The entity responsible (the shooter of an arrow, the attacking player). */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that touched the target (the arrow itself). */
    public Entity getDirectEntity() {
        return directEntity;
    }

    public String getMsgId() {
        return msgId;
    }

    public Vec3 getSourcePosition() {
        return directEntity != null ? directEntity.position() : null;
    }

    public boolean isDirect() {
        return directEntity == causingEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
