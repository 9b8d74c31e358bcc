/* Stand-in for Minecraft's HumanoidRenderState: a humanoid's frame state (crouching, fall flying, worn equipment, arm). */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends LivingEntityRenderState {
    public boolean isCrouching;
    public boolean isFallFlying;
    public boolean isVisuallySwimming;
    public float swimAmount;
    public float attackTime;
    public float speedValue = 1.0f;
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public ItemStack legsEquipment = ItemStack.EMPTY;
    public ItemStack feetEquipment = ItemStack.EMPTY;
}
