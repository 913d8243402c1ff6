/*
 * Tests the /aso command family through the test harness by dispatching command lines and reading
 * back the plain text each command sends. Each test loads the plug-in, spawns stands, advances
 * server ticks and checks the status, reload, profile, restore, advise, spawn, clear and help
 * output. It also checks the state that commands change on stands and players: their canTick flag
 * and each player's hidden set. Ticks must run before the assertions, because stands sleep and get
 * hidden only while the server ticks.
 */
package dev.bravirio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HostArmorStand;
import standin.HostPlayer;

class CommandTest {
    /**
     * With activation threshold 0 and max-visible 1, the render budget applies from the first
     * stand, so with two stands the player keeps one shown and the other hidden.
     */
    private static final String[] BUDGET_OF_ONE = {"render:", "  activation-threshold: 0", "  max-visible: 1"};

    @TempDir
    Path dir;

    /**
     * Checks each expected fragment separately and prints the whole output on failure, so the
     * order of lines does not matter.
     */
    private static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), out);
        }
    }

    @Test
    void statusReportsCountsWhyAwakeHiddenAndOps() throws Exception {
        // After 30 ticks the stand at x 1.5 sleeps, while the burning stand at x 6.5 stays awake.
        // That yields 2 stands, 1 sleeping, 50% asleep and one burning reason, with the farther
        // stand hidden by the budget of one.
        Harness h = new Harness(dir).config(BUDGET_OF_ONE).load();
        h.stand(1.5, 0.5);
        h.stand(6.5, 0.5).fireTicks = 100;
        HostPlayer p = h.server.join("alex");
        h.tick(30);
        assertHas(h.run("aso status"), "profile: config\n", "stands: 2  sleeping 1  awake 1  (50% asleep)",
                "sleep/wake ops: 1 / 0", "awake because: burning 1\n", "hidden from clients: 1",
                "hide/show packets: 1 / 0", "server: 20.00 TPS");
        // A bare "aso" sent by the player ends with a per-player line, read from the last message
        // the player received.
        h.server.dispatch(p, "aso");
        assertEquals("  hidden from you: 1",
                PlainTextComponentSerializer.plainText().serialize(p.messages.get(p.messages.size() - 1)));
    }

    @Test
    void reloadAppliesConfigChangedOnDiskAndReleasesSleepersWhenTickIsOff() throws Exception {
        // The stand sleeps during the 20 ticks. The reload then reads the rewritten file, reports
        // tick and render as off, and the test expects the stand to tick again.
        Harness h = new Harness(dir).load();
        HostArmorStand s = h.stand(0.5, 0.5);
        h.tick(20);
        h.config("tick:", "  enabled: false", "render:", "  enabled: false");
        assertHas(h.run("aso reload"), "Reloaded config.yml.", "profile: config (tick off) (render off)\n");
        assertTrue(s.canTick);
    }

    @Test
    void profileOffMaxUsageAndUnknownNames() throws Exception {
        Harness h = new Harness(dir).config(BUDGET_OF_ONE).load();
        HostArmorStand near = h.stand(1.5, 0.5);
        h.stand(6.5, 0.5);
        HostPlayer p = h.server.join("alex");
        h.tick(30);
        assertFalse(near.canTick);

        // The profile name is matched case-insensitively but echoed in lower case. The off profile
        // must wake the sleeping stand and clear the player's hidden set at once, without waiting
        // for a tick.
        assertHas(h.run("aso profile OFF"), "Applied profile 'off' in memory.");
        assertTrue(near.canTick && p.hidden.isEmpty());
        assertHas(h.run("aso profile"), "Usage: /aso profile <max|balanced|safe|off>");
        assertHas(h.run("aso profile turbo"), "Unknown profile. One of: max, balanced, safe, off");
        // Status shows every feature the off profile disabled, the guard included.
        assertHas(h.run("aso status"), "profile: off (tick off) (render off) (guard off)\n");

        // Under max, 12 ticks are enough for the near stand to sleep again.
        h.run("aso profile max");
        h.tick(12);
        assertFalse(near.canTick);
        assertHas(h.run("aso status"), "profile: max\n");
    }

    @Test
    void restoreUndoesOwnWorkAndRestoreAllAlsoUnfreezesForeignStands() throws Exception {
        Harness h = new Harness(dir).config(BUDGET_OF_ONE);
        // This stand is frozen before the plug-in loads, so plain restore must leave it as it
        // found it, and only "restore all" unfreezes it.
        HostArmorStand foreign = h.stand(0.5, 0.5);
        foreign.canTick = false;
        h.load();
        HostArmorStand own = h.stand(3.5, 0.5);
        HostPlayer p = h.server.join("alex");
        h.tick(30);
        assertFalse(own.canTick || p.hidden.isEmpty());

        assertHas(h.run("aso restore"), "Restored ticking and visibility on every managed armor stand.");
        assertTrue(own.canTick && p.hidden.isEmpty());
        assertFalse(foreign.canTick);
        h.tick(30);
        // Both the own stand and the foreign one are counted by "restore all".
        assertHas(h.run("aso restore all"), "Force-enabled ticking on 2 armor stand(s)", "still enabled");
        assertTrue(own.canTick && foreign.canTick);
    }

    @Test
    void adviseReportsPaperWorldDefaultsOrThatItIsMissing() throws Exception {
        Harness h = new Harness(dir).load();
        // With no world-defaults file the advice says it cannot find it. Once the file sets
        // collision lookups to false, the advice reports that setting as already off and mentions
        // the armor-stand tick setting.
        assertHas(h.run("aso advise"), "Could not locate config/paper-world-defaults.yml");
        h.write("config/paper-world-defaults.yml", "entities:", "  armor-stands:",
                "    do-collision-entity-lookups: false");
        assertHas(h.run("aso advise"), "do-collision-entity-lookups: false", "Already off.",
                "armor-stands.tick: true");
    }

    @Test
    void spawnSpreadsTaggedStandsOverTicksAndRefusesBadInput() throws Exception {
        Harness h = new Harness(dir).load();
        // "lots" is not a number and gets the usage line. "0" and "100001" fall outside 1 to
        // 100000, and "5 wide" has a radius that is not a number.
        for (String bad : List.of("lots", "0", "100001", "5 wide")) {
            assertHas(h.run("aso spawn " + bad), bad.equals("lots") ? "Usage: /aso spawn <count> [radius]"
                    : bad.equals("5 wide") ? "Radius must be a number." : "Count must be between 1 and 100000.");
        }
        // 300 stands are spread over ticks at 250 per tick: the first tick spawns 250, the second
        // the last 50, each with the benchmark tag. The completion message is read with said(),
        // since it arrives after run() returned.
        assertHas(h.run("aso spawn 300 0"), "Spawning 300 armor stands within 0.0 blocks, 250 per tick.");
        h.tick(1);
        assertEquals(250, h.world.getEntitiesByClass(ArmorStand.class).size());
        h.tick(1);
        assertEquals(300, h.world.getEntitiesByClass(ArmorStand.class).stream()
                .filter(s -> s.getScoreboardTags().contains("asopt_bench")).count());
        assertHas(h.said(), "Spawned 300 benchmark armor stands.");
    }

    @Test
    void clearRemovesOnlyBenchmarkStands() throws Exception {
        Harness h = new Harness(dir).load();
        HostArmorStand own = h.stand(5.5, 0.5);
        // Only the three tagged stands are removed; the untagged stand at x 5.5 stays and is the
        // only one counted.
        h.run("aso spawn 3");
        h.tick(1);
        assertHas(h.run("aso clear"), "Removed 3 benchmark armor stand(s).");
        assertEquals(List.of(own), h.world.getEntitiesByClass(ArmorStand.class));
        assertHas(h.run("aso status"), "stands: 1 ");
    }

    @Test
    void helpUnknownSubcommandAndTabCompletion() throws Exception {
        Harness h = new Harness(dir).load();
        // A leading slash is accepted, and the alias with an unknown subcommand falls back to the
        // same help text.
        String help = h.run("/aso help");
        assertHas(help, "/aso restore [all]: undo everything", "/aso clear: remove benchmark stands");
        assertEquals(help, h.run("armorstandopt dance"));
        assertEquals(List.of("status", "reload", "profile", "restore", "advise", "spawn", "clear", "help"),
                h.server.tabComplete(h.got::add, "aso "));
        // Completion matches prefixes case-insensitively and keeps the subcommand order shown
        // above.
        assertEquals(List.of("reload", "restore"), h.server.tabComplete(h.got::add, "aso RE"));
        assertEquals(List.of("safe"), h.server.tabComplete(h.got::add, "aso profile s"));
        assertEquals(List.of("all"), h.server.tabComplete(h.got::add, "aso restore "));
        // Spawn count suggestions are filtered by the typed prefix and compared as a set, because
        // their order is not asserted.
        assertEquals(Set.of("100", "1000", "10000"), Set.copyOf(h.server.tabComplete(h.got::add, "aso spawn 10")));
        assertEquals(List.of(), h.server.tabComplete(h.got::add, "aso status "));
    }
}
