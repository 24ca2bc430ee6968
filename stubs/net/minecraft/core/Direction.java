// Stand-in for Minecraft's Direction: the console uses blocks from their top face.
package net.minecraft.core;

public enum Direction {
    UP(0, 1, 0);

    private final int stepX, stepY, stepZ;

    Direction(int stepX, int stepY, int stepZ) { this.stepX = stepX; this.stepY = stepY; this.stepZ = stepZ; }

    public int getStepX() { return stepX; }

    public int getStepY() { return stepY; }

    public int getStepZ() { return stepZ; }
}
