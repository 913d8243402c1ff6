/*
 * Tests the plug-in's start and stop. On load, stands already in the world are indexed. On server
 * shutdown, every stand put to sleep gets ticking back and every hidden stand is shown to players
 * again.
 */
package dev.bravirio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HostArmorStand;
import standin.HostPlayer;

class EnableDisableTest {
    @TempDir
    Path dir;

    @Test
    void enableIndexesStandsAlreadyInTheWorld() throws Exception {
        // Both stands exist before load and are counted; none sleeps yet, because no tick has run.
        Harness h = new Harness(dir);
        h.stand(0.5, 0.5);
        h.stand(3.5, 0.5);
        h.load();
        assertTrue(h.run("aso status").contains("stands: 2  sleeping 0  awake 2"));
    }

    @Test
    void disableGivesTickingBackAndShowsHiddenStands() throws Exception {
        // Threshold 1 and a budget of one: after 40 ticks the near stand sleeps and the far one is
        // hidden from the player.
        Harness h = new Harness(dir).config("render:", "  activation-threshold: 1", "  max-visible: 1");
        HostArmorStand near = h.stand(1.5, 0.5);
        HostArmorStand far = h.stand(6.5, 0.5);
        HostPlayer p = h.server.join("alex");
        h.load();
        h.tick(40);
        assertFalse(near.canTick);
        assertEquals(Set.of(far), p.hidden);

        // Shutdown must restore both at once, without a further tick.
        h.server.shutdown();
        assertTrue(near.canTick && far.canTick);
        assertTrue(p.hidden.isEmpty());
    }
}
