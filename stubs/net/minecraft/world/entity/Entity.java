// Stand-in for Minecraft's Entity: identity, name, place, motion, fire and hurt invulnerability, in a server level.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final UUID uuid;
    private final ServerLevel level;
    private final Vec3 position;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private Component customName;
    private int remainingFireTicks;
    public int invulnerableTime;

    protected Entity(UUID uuid, ServerLevel level, Vec3 position) { this.uuid = uuid; this.level = level; this.position = position; }

    public UUID getUUID() { return uuid; }

    public ServerLevel level() { return level; }

    public Vec3 position() { return position; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }

    public int getRemainingFireTicks() { return remainingFireTicks; }

    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }

    public Component getCustomName() { return customName; }

    public void setCustomName(Component name) { customName = name; }

    /**
     * Ignores the flag, which Minecraft stores so the name tag shows.
     */
    public void setCustomNameVisible(boolean visible) {}

    /**
     * Falls back to the class's simple name rather than the entity type's name.
     */
    public Component getDisplayName() { return customName != null ? customName : Component.literal(getClass().getSimpleName()); }

    public DamageSources damageSources() { return new DamageSources(); }
}
