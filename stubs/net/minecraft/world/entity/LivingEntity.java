// Stand-in for Minecraft's LivingEntity: health, and damage that Fabric API's ALLOW_DAMAGE may cancel. A hit starts 20 ticks of
// invulnerability; in their first 10, a hit deals only what it has above the last one.
package net.minecraft.world.entity;

import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private float health = 20, lastHurt;

    protected LivingEntity(UUID uuid, ServerLevel level, Vec3 position) { super(uuid, level, position); }

    /**
     * Fixed at 20 here; Minecraft reads the max health attribute.
     */
    public float getMaxHealth() { return 20; }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        for (ServerLivingEntityEvents.AllowDamage listener : ServerLivingEntityEvents.ALLOW_DAMAGE.listeners())
            if (!listener.allowDamage(this, source, amount)) { System.out.println("[damage] " + this + ": " + amount + " from " + source + " cancelled"); return false; }
        float dealt = invulnerableTime > 10 ? amount - lastHurt : amount;
        if (dealt <= 0) { System.out.println("[damage] " + this + ": " + amount + " from " + source + " absorbed"); return false; }
        if (invulnerableTime <= 10) invulnerableTime = 20;
        lastHurt = amount; setHealth(health - dealt);
        System.out.println("[damage] " + this + " took " + dealt + " from " + source + "; health " + health);
        return true;
    }
}
