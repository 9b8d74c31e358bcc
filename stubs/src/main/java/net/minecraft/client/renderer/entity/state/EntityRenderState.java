/* Stand-in for Minecraft's EntityRenderState: what a renderer extracted from an entity for one frame. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float partialTick;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public float eyeHeight;
    public double distanceToCameraSq;
    public boolean isInvisible;
    public boolean isDiscrete;
    public boolean displayFireAnimation;
    public int lightCoords = LightTexture.FULL_BRIGHT;
    public int outlineColor;
    public Vec3 nameTagAttachment;
    public Component nameTag;

    public EntityRenderState() {
    }
}
