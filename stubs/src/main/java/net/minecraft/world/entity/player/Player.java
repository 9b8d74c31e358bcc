/* Stand-in for Minecraft's Player: a player entity with a profile, abilities, an inventory and reach checks. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final double DEFAULT_BLOCK_INTERACTION_RANGE = 4.5;
    public static final double DEFAULT_ENTITY_INTERACTION_RANGE = 3.0;

    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory;
    public final InventoryMenu inventoryMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The game mode; the base player is in survival, the server and client players know theirs. */
    public GameType gameMode() {
        return GameType.SURVIVAL;
    }

    @Override
    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode() == GameType.CREATIVE;
    }

    /** Creative players use items without using them up. */
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : super.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemInHand(hand, stack);
    }

    /** Whether the player may use the stack at the block: building must be allowed. */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
        // Ignores position, face and stack here; when building is barred, vanilla still allows a
        // stack whose adventure-mode placement rule matches the block.
        return abilities.mayBuild;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public double entityInteractionRange() {
        // Fixed here; vanilla reads the entity interaction range attribute.
        return DEFAULT_ENTITY_INTERACTION_RANGE;
    }

    public double blockInteractionRange() {
        // Fixed here; vanilla reads the block interaction range attribute.
        return DEFAULT_BLOCK_INTERACTION_RANGE;
    }

    /** Whether the entity's box is within the interaction range (plus the extra) of the eyes. */
    public boolean isWithinEntityInteractionRange(Entity entity, double extra) {
        double range = entityInteractionRange() + extra;
        return entity.getBoundingBox().distanceToSqr(getEyePosition()) < range * range;
    }

    public boolean isWithinBlockInteractionRange(BlockPos pos, double extra) {
        double range = blockInteractionRange() + extra;
        return new net.minecraft.world.phys.AABB(pos).distanceToSqr(getEyePosition()) < range * range;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.name();
    }

    @Override
    public float getEyeHeight() {
        return isCrouching() ? 1.27F : 1.62F;
    }
}
