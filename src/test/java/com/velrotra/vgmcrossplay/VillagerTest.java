/*
 * Checks the villager editor: selecting a villager by using it with a stick while sneaking, then
 * the trade table, wizard, identity, god mode and freeze commands. Most tests start with SELECT,
 * which leaves villager 1 selected and the player not sneaking. Identity changes reach the world
 * as /data commands handed to the server, which the console prints.
 */
package com.velrotra.vgmcrossplay;

import static com.velrotra.vgmcrossplay.Console.SELECT;
import static com.velrotra.vgmcrossplay.Console.has;
import static com.velrotra.vgmcrossplay.Console.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VillagerTest {
    @TempDir Path dir;

    @Test
    void sneakingWithStickSelectsAndOtherwiseNot() throws Exception {
        // The dirt use is made while sneaking but without a stick, so it opens the 0-offer trade
        // screen. The stick lands in slot 1 and is held for the second use, which selects the
        // villager.
        String out = run(dir, "spawn 3", "give minecraft:dirt", "sneak", "use 1", "give minecraft:stick", "hold 1", "use 1", "villagers");
        has(out, "[trade screen] villager 1 (Villager), 0 offers", "Selected villager: Villager", "Editor commands: /vgm help", "persistent=true");
        has(Files.readString(dir.resolve("config/vgm_crossplay_v6.properties")), "v.1f2f59b8-f122-3b1b-964e-605ea00eaaf6.god=false");
    }

    @Test
    void bankShowsOnNativeTradeScreenWithIdentity() throws Exception {
        String out = run(dir, SELECT, "/vgm bank", "/vgm profession farmer", "deop", "use 1");
        // The profession merge is sent while the player is still an operator. After deop, any
        // command handed over would print a refused line, so none may be sent.
        assertFalse(out.contains("refused"), out);
        has(out, "THE BANK loaded", "[trade screen] villager 1 (Villager), 5 offers",
                "[command] data merge entity 1f2f59b8-f122-3b1b-964e-605ea00eaaf6 {VillagerData:{profession:\"minecraft:farmer\"}}",
                "[offer] 1. 1x minecraft:dirt -> 64x minecraft:diamond (used 0 of unlimited)", "[offer] 5. 64x minecraft:diamond -> 1x minecraft:nether_star");
    }

    @Test
    void tradeTableEditing() throws Exception {
        has(run(dir, "/vgm trade list"), "First: sneak + hold a normal stick + interact with the villager.");
        // Each short form prints its usage, and quantities 99 and 0 become 64 and 1. The
        // duplicate, trade 2, gets the gold input and limit 7. Deleting trade 1 then leaves it as
        // the only trade, numbered 1.
        String out = run(dir, SELECT, "/vgm trade", "/vgm trade add dirt 3", "/vgm trade delete", "/vgm trade input2 1", "/vgm trade limit 1",
                "/vgm trade add dirt 99 emerald 0", "/vgm trade duplicate 1", "/vgm trade input2 2 gold_ingot 5", "/vgm trade limit 2 7", "/vgm trade delete 1", "/vgm trade list", "use 1");
        has(out, "/vgm trade add <input> <qty> <output> <qty> | wizard | clear | list", "Usage: /vgm trade add <minecraft:item> <qty> <minecraft:item> <qty>",
                "/vgm trade delete <number>", "/vgm trade input2 <number> <item> <qty>", "/vgm trade limit <number> <unlimited|maxUses>",
                "Added: 64x minecraft:dirt → 1x minecraft:emerald", "1. 64x minecraft:dirt + 5x minecraft:gold_ingot → 1x minecraft:emerald [max=7]",
                "1 offers", "[offer] 1. 64x minecraft:dirt + 5x minecraft:gold_ingot -> 1x minecraft:emerald (used 0 of 7)");
        assertFalse(out.contains("2. "), out);
        has(run(dir, SELECT, "/vgm bank", "use 1", "/vgm trade clear", "use 1"), "All custom trades cleared.", "0 offers");
    }

    @Test
    void wizardCapturesInputThenOutput() throws Exception {
        // Wheat goes to slot 1 behind the stick and bread to slot 2. Each use in the air captures
        // the held stack, first as the input and then as the output.
        has(run(dir, SELECT, "/vgm trade wizard", "give minecraft:wheat 20", "hold 1", "use", "give minecraft:bread 3", "hold 2", "use", "/vgm trade list"),
                "Input captured: 20x minecraft:wheat", "Trade added: 20x minecraft:wheat → 3x minecraft:bread", "1. 20x minecraft:wheat → 3x minecraft:bread");
    }

    @Test
    void renameSetsEntityName() throws Exception {
        // The name comes from a greedy string argument, so its spaces are kept.
        has(run(dir, SELECT, "/vgm rename", "/vgm rename Bob the Banker", "villagers"), "Usage: /vgm rename <name>", "Renamed to Bob the Banker", "name=Bob the Banker");
    }

    @Test
    void identityCommandsHandDataMergeToServer() throws Exception {
        // Level 9 is capped at 5 and level 0 is raised to 1. Each data merge repeats the type and
        // level already set, so later merges keep earlier changes.
        has(run(dir, SELECT, "/vgm level", "/vgm level 9", "/vgm type desert", "/vgm profession cleric", "/vgm unlockprofession", "/vgm level 0"),
                "Usage: /vgm level <1-5>", "Villager level set to 5", "{VillagerData:{level:5}}", "{VillagerData:{type:\"minecraft:desert\",level:5}}",
                "{VillagerData:{profession:\"minecraft:cleric\",type:\"minecraft:desert\",level:5}}", "Profession lock removed.", "Villager level set to 1");
    }

    @Test
    void vanillaClearsTableAndRemovesOffers() throws Exception {
        // The stop line saves the file, where the bank's trades are now an empty value.
        has(run(dir, SELECT, "/vgm bank", "/vgm vanilla", "/vgm trade list", "stop"), "[command] data remove entity 1f2f59b8-f122-3b1b-964e-605ea00eaaf6 Offers");
        has(Files.readString(dir.resolve("config/vgm_crossplay_v6.properties")), "trades=\n");
    }

    @Test
    void godModeCancelsDamageAndHealRestores() throws Exception {
        String out = run(dir, SELECT, "/vgm god", "attack 1", "/vgm god", "attack 1", "villagers", "/vgm heal", "villagers");
        // Villagers start at 20 health. With god mode on, the 1.0 hit is cancelled; with it off,
        // health drops to 19.0, and heal brings it back to 20.0.
        has(out, "God Mode: ON", "[damage] villager 1: 1.0 from player attack by player cancelled", "God Mode: OFF", "took 1.0 from player attack by player; health 19.0",
                "health=19.0", "Villager healed.", "health=20.0");
    }

    @Test
    void freezeTogglesNoAi() throws Exception {
        has(run(dir, SELECT, "/vgm freeze", "villagers", "/vgm freeze", "villagers"), "AI frozen: true", "noAi=true", "AI frozen: false", "noAi=false");
    }
}
