/*
 * Test helpers that script the console server and assert on what it prints.
 */
package com.velrotra.vgmcrossplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** Plays lines through the stand-in console server in a fresh JVM (the mod keeps static state) working in dir. */
final class Console {
    /**
     * Spawns villager 1, gives a stick and uses the villager while sneaking, then toggles sneaking
     * off again.
     */
    static final String SELECT = "spawn 3\ngive minecraft:stick\nsneak\nuse 1\nsneak";

    static String run(Path dir, String... lines) throws Exception {
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing stdin after writing gives the server end of input, which ends its loop and fires
        // the stopping listeners just as "stop" would.
        try (OutputStream in = p.getOutputStream()) { in.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)); }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    static void has(String out, String... parts) { for (String part : parts) assertTrue(out.contains(part), "missing \"" + part + "\" in:\n" + out); }
}
