// Stand-in for Minecraft's BlockPos: a block's coordinates.
package net.minecraft.core;

/**
 * Lacks Minecraft's coordinate equals and compares by identity.
 */
public final class BlockPos {
    private final int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public BlockPos relative(Direction d) { return new BlockPos(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ()); }
}
