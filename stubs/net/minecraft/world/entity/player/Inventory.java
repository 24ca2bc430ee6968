// Stand-in for Minecraft's player Inventory: 36 slots, the first nine the hotbar, one of them selected.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public final class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    public int selected;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public int getContainerSize() { return items.length; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public ItemStack getSelectedItem() { return items[selected]; }

    public boolean add(ItemStack stack) {
        // No merging into matching stacks, unlike Minecraft.
        for (int i = 0; i < items.length; i++) if (items[i].isEmpty()) { items[i] = stack; return true; }
        return false;
    }
}
