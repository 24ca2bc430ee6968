// Stand-in for Minecraft's Vec3: a position, motion or direction.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

    public Vec3 vectorTo(Vec3 other) { return new Vec3(other.x - x, other.y - y, other.z - z); }

    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    public Vec3 normalize() { double l = length(); return l < 1.0E-4 ? new Vec3(0, 0, 0) : new Vec3(x / l, y / l, z / l); }

    /**
     * Rounds to two places, where Minecraft prints the full doubles.
     */
    @Override
    public String toString() { return String.format("(%.2f,%.2f,%.2f)", x, y, z); }
}
