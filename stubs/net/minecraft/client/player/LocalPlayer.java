// Stand-in for the host: the client's player: position, eye height, on-ground state, view yaw and level.
package net.minecraft.client.player;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    private static final double EYE_HEIGHT = 1.62;

    private final Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private boolean onGround;

    public LocalPlayer(Level level) {
        this.level = level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        // A fixed standing eye height; the game's player lowers it when crouching, swimming or
        // gliding.
        return y + EYE_HEIGHT;
    }

    public int getBlockX() {
        return Mth.floor(x);
    }

    public int getBlockY() {
        return Mth.floor(y);
    }

    public int getBlockZ() {
        return Mth.floor(z);
    }

    public BlockPos blockPosition() {
        return new BlockPos(getBlockX(), getBlockY(), getBlockZ());
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public boolean onGround() {
        return onGround;
    }

    /** The stand-in moves the player between ticks only, so the partial tick changes nothing. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(x, y, z);
    }

    public float getViewYRot(float partialTick) {
        return yRot;
    }
}
