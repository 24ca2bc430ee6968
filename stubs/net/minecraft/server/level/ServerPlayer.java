// Stand-in for Minecraft's ServerPlayer: the console's one player, with its hand, inventory, experience, aim, chat and
// permission level (an operator's 4 until the console's deop line).
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class ServerPlayer extends LivingEntity {
    private final MinecraftServer server;
    private final Inventory inventory = new Inventory();
    public int totalExperience, permissionLevel = 4;
    private boolean shiftKeyDown;
    private Entity aim;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(UUID.nameUUIDFromBytes("player".getBytes(StandardCharsets.UTF_8)), level, new Vec3(0, 64, 0));
        this.server = server;
    }

    /**
     * Prints to standard output with § codes stripped, where Minecraft sends the message to the
     * player's client.
     */
    public void sendSystemMessage(Component message) { System.out.println("[chat] " + message.getString().replaceAll("§.", "")); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, server, permissionLevel); }

    public Inventory getInventory() { return inventory; }

    public ItemStack getItemInHand(InteractionHand hand) { return inventory.getSelectedItem(); }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public void giveExperiencePoints(int points) { totalExperience = Math.max(0, totalExperience + points); }

    /**
     * Only prints the count, where Minecraft spawns an item entity in the world.
     */
    public void drop(ItemStack stack, boolean throwRandomly) { System.out.println("[drop] " + stack.getCount() + " items on the ground"); }

    /**
     * Does nothing, where Minecraft plays and broadcasts the arm swing.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {}

    public Entity getAim() { return aim; }

    public void lookAt(Entity target) { aim = target; }

    public Vec3 getLookAngle() { return aim == null ? new Vec3(0, 0, 1) : position().vectorTo(aim.position()).normalize(); }

    @Override
    public String toString() { return "player"; }
}
