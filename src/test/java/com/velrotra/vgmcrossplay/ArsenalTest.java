/*
 * Checks the enchanting, gun and station commands by playing console lines and searching the
 * output. Every run is a new server process, so villagers are numbered from 1 each time.
 */
package com.velrotra.vgmcrossplay;

import static com.velrotra.vgmcrossplay.Console.has;
import static com.velrotra.vgmcrossplay.Console.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArsenalTest {
    @TempDir Path dir;

    @Test
    void enchantSpendsXpAndStoresInCustomData() throws Exception {
        // XP trace: 4 points fail a 5-point enchant, and 396 more makes 400. Sharpness 100 costs
        // 100, and fire_aspect 300 is capped at 255 and costs 255, which leaves 45 for "xp 0" to
        // print.
        String out = run(dir, "/vgm enchant sharpness", "/vgm enchant sharpness 5", "give minecraft:diamond_sword", "xp 4", "/vgm enchant sharpness 5",
                "xp 396", "/vgm enchant sharpness 100", "/vgm enchant fire_aspect 300", "xp 0", "/vgm inspect", "inv");
        has(out, "Usage: /vgm enchant <enchantment> <1-255>", "Hold the item you want to enchant.", "You need 5 XP points; you have 4.",
                "Ultimate Sharpness 100 applied for exactly 100 XP.", "Ultimate Fire Aspect 255 applied for exactly 255 XP.", "[player] xp=45",
                "[Ultimate] {sharpness=100, fire_aspect=255}", "data={vgm_ultimate:\"sharpness:100;fire_aspect:255\"}");
    }

    @Test
    void enchantedAttackDealsBonusFireAndKnockback() throws Exception {
        // 600 XP covers the 429 levels asked for. The base 1.0 hit appears only when the attack
        // listener returns PASS, because the console applies that hit only then.
        has(run(dir, "spawn 3", "give minecraft:diamond_sword", "xp 600", "/vgm enchant sharpness 255", "/vgm enchant smite 100", "/vgm enchant fire_aspect 10",
                "/vgm enchant knockback 64", "look 1", "attack 1", "villagers"),
                "took 500.0 from player attack by player", "took 1.0 from player", "fire=40 motion=(0.00,0.50,4.00)");
    }

    @Test
    void gunsGunAndAmmoStacks() throws Exception {
        // Slot 0 holds the gun, so 70 light rounds land as 64 in slot 1 and 6 in slot 2. Rocket
        // ammo with no count comes as one stack of 64.
        has(run(dir, "/vgm guns", "/vgm gun", "/vgm gun nope", "/vgm gun sidekick_9", "/vgm ammo", "/vgm ammo light 70", "/vgm ammo rocket", "inv", "deop", "/vgm gun marshal_45"),
                "IDs: arc_lance, atlas_308,", "sidekick_9, storm_762", "Usage: /vgm gun <id>", "Unknown gun. Use /vgm guns", "Given Sidekick-9. It uses light_round.",
                "Usage: /vgm ammo <light|rifle|shotgun|heavy|energy|rocket> [count]",
                "[inv] 0 minecraft:carrot_on_a_stick x1 model=vgm_crossplay:weapon/sidekick_9 name=Sidekick-9",
                "[inv] 1 minecraft:iron_nugget x64 model=vgm_crossplay:ammo/light_round name=Light Ammo", "[inv] 2 minecraft:iron_nugget x6 model=vgm_crossplay:ammo/light_round",
                "[inv] 3 minecraft:firework_star x64 model=vgm_crossplay:ammo/rocket_round name=Rocket Ammo", "Only operators can use /vgm gun.");
    }

    @Test
    void firingUsesAmmoHitsInRangeAndCoolsDown() throws Exception {
        // The second use comes at once and the cooldown stops it: there is no second 7.0 hit, and
        // only one of the 3 rounds is spent.
        String out = run(dir, "spawn 5", "/vgm gun sidekick_9", "/vgm ammo light 3", "look 1", "use", "use", "inv");
        has(out, "[damage] villager 1 took 7.0 from player attack by player; health 13.0", "[inv] 1 minecraft:iron_nugget x2");
        assertFalse(out.contains("health 6.0"), out);
        // This is the same dir in a new process. The villager 50 blocks off is out of range, yet
        // the one shell is still used up, which leaves slot 1 empty.
        out = run(dir, "spawn 50", "/vgm gun breacher_12", "look 1", "use", "/vgm ammo shotgun 1", "use", "inv");
        has(out, "Out of ammo: shotgun_shell");
        assertFalse(out.contains("[damage]") || out.contains("[inv] 1"), out);
        // Ending at 4.0 from 20 health takes four 4.0 hits from one shell.
        has(run(dir, "spawn 5", "/vgm gun breacher_12", "/vgm ammo shotgun 1", "look 1", "use"), "took 4.0 from player attack by player; health 4.0");
    }

    @Test
    void stationsRegisterAndAnswer() throws Exception {
        // Using the top face of 0 64 0 puts the table at 0 65 0.
        has(run(dir, "/vgm givetable", "/vgm givebench", "useblock 0 64 0", "useblock 0 65 0", "hold 1", "useblock 5 64 5", "useblock 5 65 5", "useblock 0 65 0"),
                "Special station registered for Java + Bedrock crossplay.", "ULTIMATE ENCHANTING TABLE", "Cost is exactly 1 XP point per level", "GUN BENCH — use /vgm guns");
    }
}
