// Stand-in for Minecraft's ProjectileUtil: the entity a player aims at, if the filter takes it and it is within range.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;

public final class ProjectileUtil {
    public static EntityHitResult getHitResultOnViewVector(Entity entity, Predicate<Entity> filter, double range) {
        // Uses the set aim, not a ray.
        Entity target = entity instanceof ServerPlayer player ? player.getAim() : null;
        return target != null && filter.test(target) && entity.position().vectorTo(target.position()).length() <= range ? new EntityHitResult(target) : null;
    }
}
