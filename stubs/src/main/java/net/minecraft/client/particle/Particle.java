/*
 * Stand-in for Minecraft's Particle: a short-lived point in the client level with position, previous
 * position, speed, age and lifetime. The default tick applies gravity and friction and moves it;
 * move() collides with non-air blocks when hasPhysics is set and then sets onGround.
 */
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float bbWidth = 0.6f;
    protected float bbHeight = 1.8f;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98f;
    protected float alpha = 1.0f;
    protected float roll;
    protected float oRoll;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2f, 0.2f);
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0f / (random.nextFloat() * 0.9f + 0.1f));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // Minecraft's constructor randomises these speeds and rescales them, adding a small upward
        // push to yd. This stub stores the given speeds unchanged.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    /** One tick: age, then gravity, movement and friction; dies at the end of its lifetime. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    /** Moves by the delta; with physics, each axis stops at a non-air block, and a blocked fall sets onGround. */
    public void move(double dx, double dy, double dz) {
        // Minecraft collides the box with block collision shapes and moves it up to the surface.
        // Here any non-air cell blocks the whole axis step, and a blocked fall zeroes yd, which
        // Minecraft leaves alone.
        if (removed) return;
        if (!hasPhysics) {
            setPos(x + dx, y + dy, z + dz);
            return;
        }
        double ny = y + dy;
        boolean blockedY = dy != 0 && collides(x, ny, z);
        if (blockedY) ny = y;
        double nx = x + dx;
        if (dx != 0 && collides(nx, ny, z)) {
            nx = x;
            xd = 0;
        }
        double nz = z + dz;
        if (dz != 0 && collides(nx, ny, nz)) {
            nz = z;
            zd = 0;
        }
        onGround = blockedY && dy < 0;
        if (blockedY) yd = 0;
        setPos(nx, ny, nz);
    }

    /** Whether the particle's box at the position overlaps a block that is not air. */
    private boolean collides(double px, double py, double pz) {
        double hw = bbWidth / 2.0;
        int x0 = (int) Math.floor(px - hw), x1 = (int) Math.floor(px + hw);
        int y0 = (int) Math.floor(py), y1 = (int) Math.floor(py + bbHeight);
        int z0 = (int) Math.floor(pz - hw), z1 = (int) Math.floor(pz + hw);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int bx = x0; bx <= x1; bx++) {
            for (int by = y0; by <= y1; by++) {
                for (int bz = z0; bz <= z1; bz++) {
                    if (!level.getBlockState(pos.set(bx, by, bz)).isAir()) return true;
                }
            }
        }
        return false;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected void setSize(float width, float height) {
        this.bbWidth = width;
        this.bbHeight = height;
    }

    public AABB getBoundingBox() {
        double hw = bbWidth / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + bbHeight, z + hw);
    }

    public void setParticleSpeed(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public Particle setPower(float power) {
        xd *= power;
        yd = (yd - 0.1) * power + 0.1;
        zd *= power;
        return this;
    }

    public Particle scale(float scale) {
        setSize(0.2f * scale, 0.2f * scale);
        return this;
    }

    /** Packed light at the particle (block light << 4 | sky light << 20). */
    protected int getLightCoords(float partialTick) {
        // Minecraft reads this through LevelRenderer.getLightColor, which raises block light to
        // the block's own emission and gives 0 in an unloaded chunk. This stub packs the two raw
        // layer values.
        BlockPos pos = BlockPos.containing(x, y, z);
        int block = level.getBrightness(LightLayer.BLOCK, pos);
        int sky = level.getBrightness(LightLayer.SKY, pos);
        return block << 4 | sky << 20;
    }

    public int lightCoords(float partialTick) {
        return getLightCoords(partialTick);
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public int getAge() {
        return age;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public ClientLevel level() {
        return level;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", Pos (" + x + "," + y + "," + z + "), Age " + age + "/" + lifetime;
    }
}
