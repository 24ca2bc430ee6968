// Stand-in for Minecraft's DamageSources: makes damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.server.level.ServerPlayer;

public final class DamageSources {
    public DamageSource playerAttack(ServerPlayer player) { return new DamageSource("player attack by", player); }
}
