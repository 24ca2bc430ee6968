// Stand-in for Minecraft's InteractionHand: the console player uses its main hand.
package net.minecraft.world;

/**
 * Minecraft also has OFF_HAND.
 */
public enum InteractionHand { MAIN_HAND }
