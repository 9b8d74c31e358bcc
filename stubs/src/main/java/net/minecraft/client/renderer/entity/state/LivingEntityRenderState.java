/* Stand-in for Minecraft's LivingEntityRenderState: a living entity's frame state (body and head rotation, limbs, baby). */
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1.0f;
    public float ageScale = 1.0f;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float deathTime;
    public boolean isBaby;
    public boolean isUpsideDown;
    public boolean isFullyFrozen;
    public boolean hasRedOverlay;
    public boolean isInWater;
}
