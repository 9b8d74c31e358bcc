/* Stand-in for Minecraft's PlayerList: the players on the server, by uuid and name; joining and leaving. */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

/**
 * Players are held by uuid in join order; joining snaps the player to its level's respawn
 * position, lists it and broadcasts a join message.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final Map<UUID, ServerPlayer> playersByUuid = new LinkedHashMap<>();
    private int viewDistance = 10;
    /**
     * Fixed at 8 here, unlike the game, where the server's settings give the limit.
     */
    private final int maxPlayers = 8;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Connects the player: gives it a connection, puts it in its level at the spawn, and lists it. */
    public ServerGamePacketListenerImpl placeNewPlayer(ServerPlayer player) {
        ServerLevel level = player.level();
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(server, player);
        var spawn = level.getRespawnPosition();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        playersByUuid.put(player.getUUID(), player);
        level.addNewPlayer(player);
        broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getDisplayName()));
        return connection;
    }

    /** Takes the player out of its level and the list, and marks it disconnected. */
    public void remove(ServerPlayer player) {
        if (playersByUuid.remove(player.getUUID()) == null) return;
        player.disconnect();
        player.level().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    public void removeAll() {
        for (ServerPlayer player : getPlayers()) {
            if (player.connection != null) player.connection.disconnect(Component.translatable("multiplayer.disconnect.server_shutdown"));
            else remove(player);
        }
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return playersByUuid.get(uuid);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : playersByUuid.values()) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(playersByUuid.values());
    }

    public int getPlayerCount() {
        return playersByUuid.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public int getViewDistance() {
        return viewDistance;
    }

    public void setViewDistance(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    public String[] getPlayerNamesArray() {
        return playersByUuid.values().stream().map(p -> p.getGameProfile().name()).toArray(String[]::new);
    }

    public void broadcastSystemMessage(Component message) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : playersByUuid.values()) player.sendSystemMessage(message);
    }
}
