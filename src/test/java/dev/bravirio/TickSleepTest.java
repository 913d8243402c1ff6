/*
 * Tests when the tick controller puts still, supported stands to sleep, how the per-tick cap
 * spreads sleeps over several ticks, and which stands are left alone. It also checks how shutdown
 * treats stands frozen by someone else. Sleep is read from each stand's canTick flag after a given
 * number of server ticks.
 */
package dev.bravirio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HostArmorStand;
import standin.HostWorld;

class TickSleepTest {
    @TempDir
    Path dir;

    @Test
    void stillSupportedStandSleepsAfterSettleTicksAndWakesWhenItsSupportGoes() throws Exception {
        Harness h = new Harness(dir).load();
        HostArmorStand s = h.stand(0.5, 0.5);
        // A stand still ticks after 19 ticks and sleeps on the 20th.
        h.tick(19);
        assertTrue(s.canTick);
        h.tick(1);
        assertFalse(s.canTick);

        // Removing the block under the stand wakes it within 100 ticks.
        h.world.setType(0, 63, 0, Material.AIR);
        h.tick(100);
        assertTrue(s.canTick);
    }

    @Test
    void maxSleepsPerTickCapsSleepsInOneTick() throws Exception {
        // With one shard and a cap of one, the three stands become due together, but only one
        // sleeps on tick 20 and a second on tick 21.
        Harness h = new Harness(dir).config("tick:", "  scan-shards: 1", "  max-sleeps-per-tick: 1").load();
        List<HostArmorStand> stands = List.of(h.stand(0.5, 0.5), h.stand(2.5, 0.5), h.stand(4.5, 0.5));
        h.tick(20);
        assertEquals(1, stands.stream().filter(s -> !s.canTick).count());
        h.tick(1);
        assertEquals(2, stands.stream().filter(s -> !s.canTick).count());
    }

    @Test
    void ignoredDisabledWorldAndForeignFrozenStandsAreLeftAlone() throws Exception {
        // "NETHER" still matches the world named "Nether", because names are compared in lower
        // case.
        Harness h = new Harness(dir).config("disabled-worlds: [NETHER]");
        HostWorld nether = h.server.createWorld("Nether");
        HostArmorStand away = Harness.stand(nether, 0.5, 64, 0.5);
        HostArmorStand tagged = h.stand(0.5, 0.5);
        tagged.tags.add("asopt_ignore");
        HostArmorStand frozen = h.stand(3.5, 0.5);
        frozen.canTick = false;
        h.load();
        h.tick(60);
        assertTrue(away.canTick && tagged.canTick);
        assertFalse(frozen.canTick);
        String status = h.run("aso status");
        // Only the tagged and the frozen stand are indexed, and neither sleeps. Their reasons may
        // appear in either order, so both orders are accepted.
        assertTrue(status.contains("stands: 2  sleeping 0"), status);
        assertTrue(status.contains("awake because: ignored 1   foreign_frozen 1")
                || status.contains("awake because: foreign_frozen 1   ignored 1"), status);

        // Shutdown does not unfreeze the stand that was frozen before load.
        h.server.shutdown();
        assertFalse(frozen.canTick);
    }
}
