/*
 * Stand-in for Minecraft's ServerLevel: a level on the integrated server. On top of Level it keeps the game rules,
 * tracks which players see which entity (spawn packets, synched data, startSeenByPlayer), records sounds, and
 * checks spawn protection and the world border.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final GameRules gameRules;
    private final Map<Integer, ServerEntity> tracked = new HashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    private BlockPos spawnPos = new BlockPos(0, DEFAULT_GROUND_Y + 1, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<DimensionType> dimensionType, GameRules gameRules) {
        super(dimension, dimensionType, false);
        this.server = server;
        this.gameRules = gameRules;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public BlockPos getRespawnPosition() {
        return spawnPos;
    }

    public void setRespawnPosition(BlockPos pos) {
        this.spawnPos = pos;
    }

    @Override
    public List<ServerPlayer> players() {
        return List.copyOf(players);
    }

    // ---- entities and tracking ------------------------------------------------------------------

    /** Adds a player who joined or moved here, then shows them what is in range. */
    public void addNewPlayer(ServerPlayer player) {
        addEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.setRemoved(reason);
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            players.add(player);
            for (ServerEntity other : List.copyOf(tracked.values())) updatePairing(other, player);
        }
        ServerEntity serverEntity = new ServerEntity(this, entity);
        tracked.put(entity.getId(), serverEntity);
        for (ServerPlayer player : List.copyOf(players)) updatePairing(serverEntity, player);
    }

    @Override
    protected void onEntityLeft(Entity entity) {
        ServerEntity serverEntity = tracked.remove(entity.getId());
        if (serverEntity != null) serverEntity.removeAll();
        if (entity instanceof ServerPlayer player) {
            players.remove(player);
            for (ServerEntity other : tracked.values()) other.removePairing(player);
        }
    }

    /** The tracking of the entity, or null when it is not in this level. */
    public ServerEntity getServerEntity(Entity entity) {
        return tracked.get(entity.getId());
    }

    /** The players who currently see the entity. */
    public List<ServerPlayer> getTrackingPlayers(Entity entity) {
        ServerEntity serverEntity = tracked.get(entity.getId());
        return serverEntity == null ? List.of() : List.copyOf(serverEntity.seenBy());
    }

    /** How far (in blocks, horizontally) players see the entity: its type's range, capped by the view distance. */
    public double trackingRange(Entity entity) {
        return Math.min(entity.getType().clientTrackingRange(), server.getPlayerList().getViewDistance()) * 16.0;
    }

    private void updatePairing(ServerEntity serverEntity, ServerPlayer player) {
        Entity entity = serverEntity.entity();
        if (entity == player) return;
        Vec3 at = entity.trackingPosition();
        Vec3 from = player.position();
        double range = trackingRange(entity);
        boolean inRange = !entity.isRemoved() && player.connection != null && player.connection.isConnected()
            && Math.abs(at.x - from.x) <= range && Math.abs(at.z - from.z) <= range;
        if (inRange) serverEntity.addPairing(player);
        else serverEntity.removePairing(player);
    }

    /** Ticks the level, then updates who sees what and sends synched data changes. */
    @Override
    public void tick() {
        super.tick();
        for (ServerEntity serverEntity : List.copyOf(tracked.values())) {
            for (ServerPlayer player : List.copyOf(players)) updatePairing(serverEntity, player);
            serverEntity.sendChanges();
        }
    }

    // ---- effects and rules ----------------------------------------------------------------------

    /** Records the sound (the stand-in has no audio on the server); {@link #playedSounds} reads it back. */
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (sounds.size() >= 256) sounds.remove(0);
        sounds.add(new PlayedSound(except, new Vec3(x, y, z), sound, source, volume, pitch));
    }

    public List<PlayedSound> playedSounds() {
        return List.copyOf(sounds);
    }

    /** False under spawn protection (for non-operators) or outside the world border. */
    @Override
    public boolean mayInteract(Entity entity, BlockPos pos) {
        if (entity instanceof ServerPlayer player && server.isUnderSpawnProtection(this, pos, player)) return false;
        return getWorldBorder().isWithinBounds(pos);
    }

    /** One sound played on the server. */
    public record PlayedSound(Player except, Vec3 pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
