/* Stand-in for Minecraft's HangingEntity: an entity hung on a wall block (paintings, frames), dropped when its wall goes. */
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class HangingEntity extends Entity {
    private int checkInterval;
    /** The block the entity hangs in (in front of its wall). */
    protected BlockPos pos;
    private Direction hangingDirection = Direction.SOUTH;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
        this.pos = BlockPos.ZERO;
    }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) {
        this(type, level);
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

    @Override
    public Direction getDirection() {
        return hangingDirection;
    }

    /** Faces the entity away from its wall and refits its box. */
    public void setDirection(Direction direction) {
        this.hangingDirection = direction;
        setYRot(direction.get2DDataValue() * 90);
        yRotO = getYRot();
        recalculateBoundingBox();
    }

    /** Re-centres the entity on the box {@link #calculateBoundingBox} gives for its block and facing. */
    protected void recalculateBoundingBox() {
        if (hangingDirection == null || pos == null) return;
        AABB box = calculateBoundingBox(pos, hangingDirection);
        Vec3 center = box.getCenter();
        setPosRaw(center.x, center.y, center.z);
        setBoundingBox(box);
    }

    protected abstract AABB calculateBoundingBox(BlockPos pos, Direction direction);

    @Override
    protected AABB makeBoundingBox() {
        return pos == null || hangingDirection == null ? super.makeBoundingBox() : calculateBoundingBox(pos, hangingDirection);
    }

    @Override
    public void setPos(double x, double y, double z) {
        this.pos = BlockPos.containing(x, y, z);
        recalculateBoundingBox();
    }

    /**
     * Whether it can stay: its box is free of blocks, every block it covers has a solid wall behind it, and no
     * other hanging entity overlaps it.
     */
    public boolean survives() {
        Level level = level();
        AABB box = getBoundingBox();
        if (!level.noBlockCollision(box.deflate(1.0E-7))) return false;
        Direction back = hangingDirection.getOpposite();
        BlockPos min = BlockPos.containing(box.minX + 1.0E-7, box.minY + 1.0E-7, box.minZ + 1.0E-7);
        BlockPos max = BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7);
        for (BlockPos covered : BlockPos.betweenClosed(min, max)) {
            BlockPos wall = covered.relative(back);
            if (!level.getBlockState(wall).isSolid()) return false;
        }
        return level.getEntities(this, box, entity -> entity instanceof HangingEntity).isEmpty();
    }

    /** Every 100 ticks re-checks that it may hang here; if not, it comes down and drops its item. */
    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel serverLevel && !isRemoved() && checkInterval++ >= 100) {
            checkInterval = 0;
            if (!survives()) {
                discard();
                dropItem(serverLevel, null);
            }
        }
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    /** Any damage takes it down: it is killed and drops its item for whoever caused it. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (isRemoved()) return true;
        kill(level);
        dropItem(level, source.getEntity());
        return true;
    }

    public abstract void dropItem(ServerLevel level, Entity causedBy);

    public abstract void playPlacementSound();

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("TileX", pos.getX());
        output.putInt("TileY", pos.getY());
        output.putInt("TileZ", pos.getZ());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.pos = new BlockPos(input.getIntOr("TileX", 0), input.getIntOr("TileY", 0), input.getIntOr("TileZ", 0));
    }

    @Override
    public void saveWithoutId(ValueOutput output) {
        super.saveWithoutId(output);
    }

    @Override
    public void load(ValueInput input) {
        super.load(input);
        recalculateBoundingBox();
    }
}
