/* Stand-in for Minecraft's Camera: where the player looks from (the camera entity's eyes) and in which direction. */
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public class Camera {
    private boolean initialized;
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private final Vector3f forwards = new Vector3f(0.0f, 0.0f, 1.0f);
    private boolean detached;
    private FogType fluidInCamera = FogType.NONE;

    /** Places the camera at the entity's eyes, looking along its view direction. */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        this.initialized = entity != null;
        if (entity != null) {
            // This ignores partialTick, mirror and detached: the camera sits on the entity's
            // current eye position. Vanilla instead interpolates between ticks by partialTick and
            // moves a detached camera back behind the entity.
            this.position = entity.getEyePosition();
            Vec3 look = entity.getLookAngle();
            this.forwards.set((float) look.x, (float) look.y, (float) look.z);
        }
    }

    /** Re-reads the camera entity's eye position and look direction. */
    public void update(float partialTick) {
        if (entity != null) setup(level, entity, detached, false, partialTick);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Vec3 position() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public Vector3f forwardVector() {
        return forwards;
    }

    public void setForwardVector(float x, float y, float z) {
        forwards.set(x, y, z).normalize();
    }

    public Entity entity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public FogType getFluidInCamera() {
        return fluidInCamera;
    }

    public void setFluidInCamera(FogType type) {
        this.fluidInCamera = type;
    }

    public BlockGetter level() {
        return level;
    }
}
