/*
 * Stand-in for Minecraft's LocalPlayer: the player this client controls. In the integrated stand-in
 * it has the server player's id and profile, and each tick it takes the server player's position,
 * rotation, sneaking and held items, so what the client sees matches what the server decided.
 */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        syncFromServer();
        setOldPosAndRot();
    }

    /** The server-side player this client player follows. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    /** Copies position, rotation, sneaking and hands from the server player. */
    public void syncFromServer() {
        snapTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        setShiftKeyDown(serverPlayer.isShiftKeyDown());
        setSprinting(serverPlayer.isSprinting());
        for (InteractionHand hand : InteractionHand.values()) setItemInHand(hand, serverPlayer.getItemInHand(hand));
    }

    @Override
    public void tick() {
        baseTick();
        syncFromServer();
    }

    public boolean isLocalPlayer() {
        return true;
    }
}
