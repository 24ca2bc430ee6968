// Stand-in for Minecraft's Item: one entry of the item registry.
package net.minecraft.world.item;

public final class Item {}
