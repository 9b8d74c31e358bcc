/* Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection, game mode and messages. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private GameType gameType = GameType.SURVIVAL;
    private boolean disconnected;
    private final List<Component> overlayMessages = new ArrayList<>();
    private final List<Component> systemMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public GameType gameMode() {
        return gameType;
    }

    /** Changes the game mode and the abilities it grants; false when it already was that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameType) return false;
        gameType = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        getAbilities().mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().mayBuild = !mode.isBlockPlacingRestricted();
        return true;
    }

    /** Moves the player to the position in the level; to another level, it leaves the old one first. */
    public void teleportTo(ServerLevel target, double x, double y, double z) {
        ServerLevel from = level();
        setPos(x, y, z);
        if (from != target) {
            from.onEntityRemoved(this);
            target.addNewPlayer(this);
        }
    }

    /** Shows the message above the hotbar on this player's client. */
    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, true));
    }

    /** Shows the message in this player's chat. */
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, false));
    }

    /** Every action-bar message sent to this player, oldest first. */
    public List<Component> overlayMessages() {
        return List.copyOf(overlayMessages);
    }

    public Component lastOverlayMessage() {
        return overlayMessages.isEmpty() ? null : overlayMessages.get(overlayMessages.size() - 1);
    }

    public List<Component> systemMessages() {
        return List.copyOf(systemMessages);
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        this.disconnected = true;
    }

    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    /** A command source for this player: feedback goes to their chat, with their permission level. */
    public CommandSourceStack createCommandSourceStack() {
        CommandSource output = this::sendSystemMessage;
        return new CommandSourceStack(output, position(), level(), getPermissionLevel(), getScoreboardName(), getDisplayName(), server, this);
    }

    // ---- actions, as the server handles a player's clicks ---------------------------------------

    /** Right click on a block face with the item in the hand: the item's useOn. */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(this, hand, hit));
    }

    /** Right click in the air: Fabric's UseItemCallback first, then the item's use. */
    public InteractionResult useItem(InteractionHand hand) {
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(this, level(), hand);
        if (result != InteractionResult.PASS) return result;
        return getItemInHand(hand).getItem().use(level(), this, hand);
    }

    /** Right click on an entity, at the point where the look ray meets its box (its position if it does not). */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        Vec3 eye = getEyePosition();
        Vec3 at = entity.getBoundingBox().clip(eye, eye.add(getLookAngle().scale(entityInteractionRange() + 3.0)))
            .orElse(entity.position());
        return entity.interact(this, hand, at);
    }

    /** Left click on an entity: a player attack for one point of damage. */
    public boolean attack(Entity target) {
        return target.hurtServer(level(), level().damageSources().playerAttack(this), 1.0F);
    }

    /** Middle click on an entity: in reach, its pick result; a player with infinite materials gets it in the selected slot. */
    public ItemStack pickItemFromEntity(Entity entity) {
        if (!isWithinEntityInteractionRange(entity, 3.0)) return ItemStack.EMPTY;
        ItemStack stack = entity.getPickResult();
        if (stack == null || stack.isEmpty()) return ItemStack.EMPTY;
        if (hasInfiniteMaterials()) getInventory().setItem(getInventory().getSelectedSlot(), stack);
        return stack;
    }

    @Override
    public void kill(ServerLevel level) {
        setHealth(0.0F);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
    }
}
