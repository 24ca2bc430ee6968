// Stand-in for a Fabric dedicated server's console: loads the mods that fabric.mod.json names, registers their commands,
// then plays one player's actions, one line of standard input each (see README), until "stop" or the end of input.
// Each line takes longer than a hit's invulnerability, so it ends there.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public final class Main {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        for (ModInitializer mod : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) mod.onInitialize();
        for (CommandRegistrationCallback c : CommandRegistrationCallback.EVENT.listeners()) c.register(server.getCommands().getDispatcher());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); )
            if (!line.isBlank()) try { play(server, line.trim()); } catch (RuntimeException e) { System.out.println("[error] " + e.getMessage()); }
            finally { for (Entity e : server.level.getAllEntities()) e.invulnerableTime = 0; }
        for (ServerLifecycleEvents.ServerStopping l : ServerLifecycleEvents.SERVER_STOPPING.listeners()) l.onServerStopping(server);
        System.out.println("[server] stopped");
    }

    private static void play(MinecraftServer server, String line) {
        ServerPlayer p = server.player; ServerLevel level = server.level;
        if (line.startsWith("/")) { server.getCommands().getDispatcher().execute(line.substring(1), p.createCommandSourceStack()); return; }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "give" -> {
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1])), a.length > 2 ? Integer.parseInt(a[2]) : 1);
                if (!p.getInventory().add(stack)) p.drop(stack, false);
            }
            case "hold" -> {
                int slot = Integer.parseInt(a[1]);
                if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slots are 0-8");
                p.getInventory().selected = slot;
            }
            case "deop" -> { p.permissionLevel = 0; System.out.println("[player] permission level 0"); }
            case "sneak" -> { p.setShiftKeyDown(!p.isShiftKeyDown()); System.out.println("[player] sneaking=" + p.isShiftKeyDown()); }
            case "xp" -> { p.giveExperiencePoints(Integer.parseInt(a[1])); System.out.println("[player] xp=" + p.totalExperience); }
            case "spawn" -> {
                Villager v = new Villager(level.getAllEntities().size() + 1, level, p.position().add(0, 0, Double.parseDouble(a[1])));
                level.addFreshEntity(v);
                System.out.println("[spawn] " + v + " " + v.getUUID() + " at " + v.position());
            }
            case "look" -> p.lookAt(villager(level, a[1]));
            case "use" -> {
                // When every listener passes, nothing else happens here, while Minecraft would go
                // on to the held item's own use.
                if (a.length == 1) { fire(UseItemCallback.EVENT, l -> l.interact(p, level, HAND)); return; }
                Villager v = villager(level, a[1]);
                if (fire(UseEntityCallback.EVENT, l -> l.interact(p, level, HAND, v, null)) != InteractionResult.PASS) return;
                // Opens the screen even with 0 offers; a vanilla villager with no offers shakes
                // its head and opens none.
                System.out.println("[trade screen] " + v + " (" + v.getDisplayName().getString() + "), " + v.getOffers().size() + " offers");
                for (int i = 0; i < v.getOffers().size(); i++) System.out.println("[offer] " + (i + 1) + ". " + v.getOffers().get(i));
            }
            case "useblock" -> {
                BlockHitResult hit = new BlockHitResult(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])), Direction.UP);
                // Passing listeners end it here; Minecraft would then use the block or place the
                // held item.
                fire(UseBlockCallback.EVENT, l -> l.interact(p, level, HAND, hit));
            }
            case "attack" -> {
                Villager v = villager(level, a[1]);
                // This is a fixed 1 point; Minecraft's attack damage comes from the player's
                // attributes, weapon and enchantments.
                if (fire(AttackEntityCallback.EVENT, l -> l.interact(p, level, HAND, v, null)) == InteractionResult.PASS) v.hurtServer(level, p.damageSources().playerAttack(p), 1);
            }
            case "inv" -> {
                for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                    ItemStack s = p.getInventory().getItem(i);
                    if (!s.isEmpty()) System.out.println("[inv] " + i + " " + BuiltInRegistries.ITEM.getKey(s.getItem()) + " x" + s.getCount() + " model=" + s.get(DataComponents.ITEM_MODEL)
                            + " name=" + text(s.get(DataComponents.CUSTOM_NAME)) + " data=" + s.get(DataComponents.CUSTOM_DATA));
                }
            }
            case "villagers" -> {
                for (Entity e : level.getAllEntities()) if (e instanceof Villager v)
                    System.out.println("[villager] " + v + " " + v.getUUID() + " name=" + text(v.getCustomName()) + " health=" + v.getHealth()
                            + " noAi=" + v.isNoAi() + " persistent=" + v.isPersistenceRequired() + " fire=" + v.getRemainingFireTicks() + " motion=" + v.getDeltaMovement() + " offers=" + v.getOffers());
            }
            default -> throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    private static Villager villager(ServerLevel level, String number) {
        int n = Integer.parseInt(number);
        return level.getAllEntities().stream().filter(e -> e instanceof Villager v && v.getNumber() == n).map(e -> (Villager) e).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no villager " + number));
    }

    private static String text(Component component) { return component == null ? null : component.getString(); }

    private static <T> InteractionResult fire(Event<T> event, Function<T, InteractionResult> call) {
        for (T listener : event.listeners()) { InteractionResult r = call.apply(listener); if (r != InteractionResult.PASS) return r; }
        return InteractionResult.PASS;
    }
}
