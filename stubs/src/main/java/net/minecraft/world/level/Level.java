/*
 * Stand-in for Minecraft's Level: one dimension's blocks (a sparse block map over a flat ground), block light,
 * entities by id and uuid, random, game time, dimension key and dimension type. Used both as the server's
 * ServerLevel and as the client's ClientLevel.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    /** Top of the default flat ground: blocks at or below this y are ground. */
    public static final int DEFAULT_GROUND_Y = 63;
    public static final int MAX_LIGHT = 15;

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionTypeRegistration;
    private final boolean isClientSide;
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();

    /** Blocks that differ from the flat ground, by packed position; may be shared with a mirroring level. */
    private Map<Long, BlockState> blocks = new HashMap<>();
    /** Positions of light-emitting blocks and their light. */
    private Map<Long, Integer> lightSources = new HashMap<>();
    private int groundY = DEFAULT_GROUND_Y;

    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final List<GameEventRecord> gameEvents = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, Holder<DimensionType> dimensionTypeRegistration, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionTypeRegistration = dimensionTypeRegistration;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    /** The overworld's dimension type, as a registered reference. */
    public static Holder<DimensionType> overworldType() {
        return Holder.Reference.createStandAlone(DimensionType.OVERWORLD_LOCATION, DimensionType.OVERWORLD);
    }

    // ---- identity -------------------------------------------------------------------------------

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        return dimensionTypeRegistration;
    }

    public DimensionType dimensionType() {
        return dimensionTypeRegistration.value();
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    // ---- blocks ---------------------------------------------------------------------------------

    @Override
    public int getMinY() {
        return dimensionType().minY();
    }

    @Override
    public int getHeight() {
        return dimensionType().height();
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    public int getSeaLevel() {
        return DEFAULT_GROUND_Y;
    }

    /** Every chunk of the stand-in world is loaded. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY());
    }

    /** The y of the top of the flat ground; 63 unless changed. */
    public int getGroundY() {
        return groundY;
    }

    public void setGroundY(int groundY) {
        this.groundY = groundY;
    }

    /** The flat ground: bedrock at the bottom, stone, then grass at the top; air above. */
    protected BlockState groundState(int y) {
        if (y < getMinY() || y > getMaxY() || y > groundY) return Blocks.AIR.defaultBlockState();
        if (y == getMinY()) return Blocks.BEDROCK.defaultBlockState();
        if (y == groundY) return Blocks.GRASS_BLOCK.defaultBlockState();
        if (y >= groundY - 3) return Blocks.DIRT.defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : groundState(pos.getY());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /** Puts a block; returns false when it is outside the world or the same block is already there. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long key = pos.asLong();
        if (state == groundState(pos.getY())) blocks.remove(key);
        else blocks.put(key, state);
        if (state.getLightEmission() > 0) lightSources.put(key, state.getLightEmission());
        else lightSources.remove(key);
        onBlockChanged(pos, old, state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : getBlockState(pos), 3);
    }

    /** Called after a block changed; levels that mirror blocks to others override it. */
    protected void onBlockChanged(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    /** Shares another level's block storage, so this level shows the same blocks (the integrated client). */
    public void mirrorBlocksOf(Level other) {
        this.blocks = other.blocks;
        this.lightSources = other.lightSources;
        this.groundY = other.groundY;
    }

    /** The y above the highest block that the heightmap counts in the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, getMaxY(), z);
        for (int y = getMaxY(); y >= getMinY(); y--) {
            pos.setY(y);
            BlockState state = getBlockState(pos);
            boolean counts = switch (type) {
                case WORLD_SURFACE -> !state.isAir();
                case OCEAN_FLOOR -> state.blocksMotion();
                case MOTION_BLOCKING -> state.blocksMotion() || !state.getFluidState().isEmpty();
                case MOTION_BLOCKING_NO_LEAVES -> (state.blocksMotion() || !state.getFluidState().isEmpty())
                    && !state.is(net.minecraft.tags.BlockTags.LEAVES);
            };
            if (counts) return y + 1;
        }
        return getMinY();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** Whether the sky is visible from the position: nothing blocks above it. */
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    /**
     * Light of the layer at the position. Sky light is full where the sky is visible and falls off by one per
     * block below the surface; block light is the brightest source's light minus the block distance.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            if (!dimensionType().hasSkyLight()) return 0;
            int surface = getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
            return pos.getY() >= surface ? MAX_LIGHT : Math.max(0, MAX_LIGHT - (surface - pos.getY()));
        }
        int light = 0;
        for (Map.Entry<Long, Integer> source : lightSources.entrySet()) {
            long key = source.getKey();
            int distance = Math.abs(BlockPos.getX(key) - pos.getX()) + Math.abs(BlockPos.getY(key) - pos.getY())
                + Math.abs(BlockPos.getZ(key) - pos.getZ());
            light = Math.max(light, source.getValue() - distance);
        }
        return light;
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(getBrightness(LightLayer.SKY, pos), getBrightness(LightLayer.BLOCK, pos));
    }

    /** Whether no block's collision box meets the box. */
    public boolean noBlockCollision(AABB box) {
        BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = getBlockState(pos);
            for (AABB part : state.getCollisionShape(this, pos).toAabbs()) {
                if (part.move(pos).intersects(box)) return false;
            }
        }
        return true;
    }

    /** Traces the segment through blocks (and fluids if asked), returning the first face hit or a miss at the end. */
    public BlockHitResult clip(Vec3 from, Vec3 to, boolean hitFluids) {
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        Direction missFace = Direction.getApproximateNearest(delta.x, delta.y, delta.z);
        if (length < 1.0E-7) return BlockHitResult.miss(to, missFace, BlockPos.containing(to.x, to.y, to.z));
        int steps = (int) Math.ceil(length * 16);
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (pos.equals(last)) continue;
            last = pos;
            BlockState state = getBlockState(pos);
            boolean solid = !state.getCollisionShape(this, pos).isEmpty();
            boolean fluid = hitFluids && !state.getFluidState().isEmpty();
            if (!solid && !fluid) continue;
            AABB box = new AABB(pos);
            Vec3 hit = box.clip(from, to).orElse(point);
            Direction face = box.clipFace(from, to);
            boolean inside = face == null;
            return new BlockHitResult(hit, inside ? missFace.getOpposite() : face, pos, inside);
        }
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to.x, to.y, to.z));
    }

    // ---- entities -------------------------------------------------------------------------------

    public Entity getEntity(int id) {
        return entitiesById.get(id);
    }

    public Entity getEntity(UUID uuid) {
        return entitiesByUuid.get(uuid);
    }

    public Collection<Entity> getAllEntities() {
        return List.copyOf(entitiesById.values());
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    public int getEntityCount() {
        return entitiesById.size();
    }

    /** The players in this level. */
    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entitiesById.values()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    /** Entities other than {@code except} whose boxes meet the area and that pass the filter. */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB area) {
        return getEntities(except, area, entity -> !entity.isSpectator());
    }

    /** Entities of the type test whose boxes meet the area and that pass the filter. */
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            T cast = test.tryCast(entity);
            if (cast != null && entity.getBoundingBox().intersects(area) && filter.test(cast)) found.add(cast);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        return getEntities(EntityTypeTest.forClass(type), area, filter);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    /** Adds a new entity; false if one with the same uuid is already here. */
    public boolean addFreshEntity(Entity entity) {
        return addEntity(entity);
    }

    /** Puts the entity in this level's maps (no tracking); false if its uuid is taken. */
    public boolean addEntity(Entity entity) {
        Entity existing = entitiesByUuid.get(entity.getUUID());
        if (existing != null && existing != entity) return false;
        entity.setLevel(this);
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        onEntityAdded(entity);
        return true;
    }

    /** Removes the entity with the id, marking it removed for the reason. */
    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = entitiesById.get(id);
        if (entity != null) entity.setRemoved(reason);
    }

    /** Called by an entity when it is removed: drops it from the maps. */
    public void onEntityRemoved(Entity entity) {
        if (entitiesById.get(entity.getId()) == entity) {
            entitiesById.remove(entity.getId());
            entitiesByUuid.remove(entity.getUUID());
            onEntityLeft(entity);
        }
    }

    protected void onEntityAdded(Entity entity) {
    }

    protected void onEntityLeft(Entity entity) {
    }

    /** Ticks every entity once and advances the game time. */
    public void tick() {
        gameTime++;
        dayTime++;
        tickEntities();
    }

    protected void tickEntities() {
        for (Entity entity : List.copyOf(entitiesById.values())) {
            if (!entity.isRemoved()) entity.tick();
        }
    }

    // ---- effects --------------------------------------------------------------------------------

    /** A sound for the players near the position (except the given player, who plays it locally). */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** A sound heard only on this client; the client level plays it. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    /** A particle; the client level makes it through its provider. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        addParticle(particle, x, y, z, xd, yd, zd);
    }

    /** Records a game event (the stand-in has no vibration listeners; the record can be read back). */
    public void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 pos) {
        if (gameEvents.size() >= 256) gameEvents.remove(0);
        gameEvents.add(new GameEventRecord(entity, event, pos));
    }

    public void gameEvent(Entity entity, Holder<GameEvent> event, BlockPos pos) {
        gameEvent(entity, event, Vec3.atCenterOf(pos));
    }

    public List<GameEventRecord> recentGameEvents() {
        return List.copyOf(gameEvents);
    }

    /** Whether the entity may change things at the position; the server checks spawn protection and the border. */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        return true;
    }

    /** One recorded game event. */
    public record GameEventRecord(Entity entity, Holder<GameEvent> event, Vec3 pos) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }
}
