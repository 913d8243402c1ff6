/*
 * Tests how Config reads a YAML file: missing keys take defaults and each tuned value is pulled
 * into its allowed range. It also tests how a named profile overwrites the loaded values in
 * memory. Each test writes the lines to config.yml and parses them with Bukkit's YamlConfiguration
 * before checking Config's public fields.
 */
package dev.bravirio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path dir;

    private Config from(String... lines) throws Exception {
        Path f = Files.write(dir.resolve("config.yml"), List.of(lines));
        return Config.from(YamlConfiguration.loadConfiguration(f.toFile()));
    }

    @Test
    void missingKeysFallBackToDefaultsAndOutOfRangeValuesAreClamped() throws Exception {
        // An empty file yields defaults; the scan radius of 64 is stored squared.
        Config d = from("");
        assertEquals(Set.of("asopt_ignore"), d.ignoreTags);
        assertEquals(1200, d.reconcileInterval);
        assertEquals(400, d.activationThreshold);
        assertEquals(64.0 * 64.0, d.scanRadiusSq);

        // Each value sits outside its range so the clamping can be seen.
        Config c = from("disabled-worlds: [Nether]", "ignore-tags: [keep, props]", "reconcile-interval: -5",
                "tick:", "  scan-shards: 0", "  damage-wake-ticks: 1", "  max-sleeps-per-tick: 999999",
                "render:", "  scan-radius: 1000", "  max-visible: -5", "  hysteresis: 0.5",
                "guard:", "  cone-degrees: 120", "  reach: 2");
        // World names are lower-cased, so "Nether" is stored as "nether".
        assertEquals(Set.of("nether"), c.disabledWorlds);
        assertEquals(Set.of("keep", "props"), c.ignoreTags);
        // The reconcile interval is not clamped; -5 is kept as written.
        assertEquals(-5, c.reconcileInterval);
        // Range results: scan shards 0 becomes 1, damage-wake 1 becomes 25, max sleeps 999999
        // becomes 20000, and scan radius 1000 becomes 256 (squared). Max-visible -5 becomes 1,
        // hysteresis 0.5 becomes 1.0, the 120° cone becomes 89° stored as its cosine, and reach 2
        // becomes 3.
        assertEquals(1, c.scanShards);
        assertEquals(25, c.damageWakeTicks);
        assertEquals(20000, c.maxSleepsPerTick);
        assertEquals(256.0 * 256.0, c.scanRadiusSq);
        assertEquals(1, c.maxVisible);
        assertEquals(1.0, c.hysteresis);
        assertEquals(Math.cos(Math.toRadians(89.0)), c.coneCos, 1e-12);
        assertEquals(3.0, c.reach);
    }

    @Test
    void applyProfileWritesItsPresetAndRefusesUnknownNames() throws Exception {
        Config c = from("render:", "  max-visible: 50", "  scan-radius: 32");
        // An unknown profile returns false and leaves both the active profile name and the values
        // untouched.
        assertFalse(c.applyProfile("turbo"));
        assertEquals("config", c.activeProfile);
        assertEquals(50, c.maxVisible);

        // Off only switches the three features off; max-visible keeps the file's 50.
        assertTrue(c.applyProfile("OFF"));
        assertFalse(c.tickEnabled || c.renderEnabled || c.guardEnabled);
        assertEquals(50, c.maxVisible);
        assertEquals("off", c.activeProfile);

        // Safe switches everything back on and sets its own max-visible and hard-protect radius,
        // but keeps the scan radius of 32 read from the file.
        assertTrue(c.applyProfile("Safe"));
        assertTrue(c.tickEnabled && c.renderEnabled && c.guardEnabled);
        assertEquals(Integer.MAX_VALUE, c.maxVisible);
        assertEquals(6.0, c.hardProtectRadius);
        assertEquals(32.0 * 32.0, c.scanRadiusSq);
        assertEquals("safe", c.activeProfile);
    }
}
