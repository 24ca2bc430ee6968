// Stand-in for Minecraft's MerchantOffer: one trade of the merchant screen.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private final int uses, maxUses;

    /**
     * Drops xp and priceMultiplier, which Minecraft keeps for experience rewards and price
     * changes.
     */
    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA; this.costB = costB; this.result = result; this.uses = uses; this.maxUses = maxUses;
    }

    @Override
    public String toString() {
        return baseCostA + costB.map(c -> " + " + c).orElse("") + " -> " + result.getCount() + "x " + BuiltInRegistries.ITEM.getKey(result.getItem())
                + " (used " + uses + " of " + (maxUses == Integer.MAX_VALUE ? "unlimited" : maxUses) + ")";
    }
}
