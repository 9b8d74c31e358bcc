/*
 * Stand-in for Minecraft's ClientLevel: the client's copy of a level. It shows the server level's
 * blocks (shared storage, as the integrated client sees them), keeps the client-side entities
 * (the local player and those the connection adds), follows the server's time, makes particles
 * through the particle engine and plays local sounds through the sound manager. Entity load and
 * unload fire Fabric's ClientEntityEvents.
 */
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final Level serverLevel;

    public ClientLevel(Minecraft minecraft, Level serverLevel) {
        super(serverLevel.dimension(), serverLevel.dimensionTypeRegistration(), true);
        this.minecraft = minecraft;
        this.serverLevel = serverLevel;
        mirrorBlocksOf(serverLevel);
        this.gameTime = serverLevel.getGameTime();
        this.dayTime = serverLevel.getDayTime();
    }

    /** The server level this level mirrors. */
    public Level serverLevel() {
        return serverLevel;
    }

    /** One client tick: take the server's time, then tick the client-side entities. */
    public void tickClient() {
        this.gameTime = serverLevel.getGameTime();
        this.dayTime = serverLevel.getDayTime();
        tickEntities();
    }

    @Override
    public void tick() {
        tickClient();
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    protected void onEntityLeft(Entity entity) {
        ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** Drops every entity, firing the unload event for each (leaving the world). */
    public void disconnect() {
        for (Entity entity : java.util.List.copyOf(getAllEntities())) removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        minecraft.particleEngine.createParticle(particle, x, y, z, xd, yd, zd);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        minecraft.getSoundManager().play(sound, source, x, y, z, volume, pitch);
    }

    @Override
    public String toString() {
        return "ClientLevel[" + dimension().identifier() + "]";
    }
}
