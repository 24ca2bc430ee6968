// Stand-in for Minecraft's Villager: a mob with merchant offers, numbered by the console's spawn line.
package net.minecraft.world.entity.npc.villager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.phys.Vec3;

public final class Villager extends LivingEntity {
    private final int number;
    private boolean persistenceRequired, noAi;
    private MerchantOffers offers = new MerchantOffers();

    public Villager(int number, ServerLevel level, Vec3 position) {
        // The UUID is fixed by the number, where Minecraft gives each new villager a random one.
        super(UUID.nameUUIDFromBytes(("villager-" + number).getBytes(StandardCharsets.UTF_8)), level, position);
        this.number = number;
    }

    public int getNumber() { return number; }

    public boolean isPersistenceRequired() { return persistenceRequired; }

    public void setPersistenceRequired() { persistenceRequired = true; }

    public boolean isNoAi() { return noAi; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public MerchantOffers getOffers() { return offers; }

    public void overrideOffers(MerchantOffers offers) { this.offers = offers; }

    @Override
    public String toString() { return "villager " + number; }
}
