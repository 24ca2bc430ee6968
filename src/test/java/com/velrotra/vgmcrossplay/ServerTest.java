/*
 * Checks startup loading of a prewritten save, the help and diagnose output, and that stopping
 * saves trades that the next run reads back.
 */
package com.velrotra.vgmcrossplay;

import static com.velrotra.vgmcrossplay.Console.SELECT;
import static com.velrotra.vgmcrossplay.Console.has;
import static com.velrotra.vgmcrossplay.Console.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerTest {
    @TempDir Path dir;

    @Test
    void loadsSubsystemsAndPrewrittenSaveFile() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Colons are escaped as in a properties file. The two v.<uuid> keys make the villagers=2
        // count, and the table entry sits at 0:65:0.
        Files.writeString(dir.resolve("config/vgm_crossplay_v6.properties"), "version=6.0.0\nultimateTables=minecraft\\:overworld@0\\:65\\:0\n"
                + "v.00000000-0000-0000-0000-000000000001.god=true\nv.00000000-0000-0000-0000-000000000002.name=Bob\n");
        has(run(dir, "useblock 0 65 0"), "[VGM Crossplay] v6.0.0 initialized; subsystems=7/7; villagers=2", "ULTIMATE ENCHANTING TABLE");
    }

    @Test
    void helpDiagnoseAndUnknownSubcommand() throws Exception {
        String out = run(dir, "/vgm", "/vgm help", "/vgm diagnose", "/vgm nonsense");
        has(out, "Villager God Mode + Arsenal Crossplay v6.0.0", "/vgm diagnose", "version=6.0.0, selected=none, savedVillagers=0, weapons=26", "Unknown VGM command. Use /vgm help");
        // Splitting with limit -1 gives three pieces only when the banner text appears exactly
        // twice in the output.
        assertTrue(out.split("Villager God Mode \\+ Arsenal Crossplay v6.0.0", -1).length == 3, out);
    }

    @Test
    void stoppingSavesAndNextStartLoads() throws Exception {
        run(dir, SELECT, "/vgm bank", "stop");
        has(Files.readString(dir.resolve("config/vgm_crossplay_v6.properties")), "trades=");
        // Villager 1 gets the same UUID in every run, so the bank's five offers saved under it
        // come back.
        has(run(dir, "spawn 3", "use 1"), "villagers=1", "[trade screen] villager 1 (Villager), 5 offers", "64x minecraft:diamond -> 1x minecraft:nether_star");
    }
}
