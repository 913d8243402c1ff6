/*
 * Tests that the stand index follows the world: removed stands, unloaded chunks, loaded and
 * unloaded worlds, reloaded chunks and the periodic reconcile. Each test reads the indexed count
 * from the "stands: n " field of the status output. Stands released by an unload must get ticking
 * back.
 */
package dev.bravirio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HostArmorStand;
import standin.HostWorld;

class IndexSyncTest {
    @TempDir
    Path dir;

    private static void assertStands(Harness h, int n) {
        String status = h.run("aso status");
        // The trailing space keeps "stands: 1" from matching a count such as 10.
        assertTrue(status.contains("stands: " + n + " "), status);
    }

    @Test
    void removedStandLeavesAndUnloadedChunkReleasesItsStands() throws Exception {
        Harness h = new Harness(dir).load();
        HostArmorStand gone = h.stand(0.5, 0.5);
        HostArmorStand kept = h.stand(40.5, 0.5);
        h.tick(20);
        // A removed stand leaves the index at once, with no tick needed.
        gone.remove();
        assertStands(h, 1);

        // Chunk 2 holds the stand at x 40.5. Unloading it gives the stand ticking back at once,
        // and the following 40 ticks must not put it to sleep again.
        h.world.unloadChunk(2, 0);
        assertTrue(kept.canTick);
        h.tick(40);
        assertTrue(kept.canTick);
        assertStands(h, 1);
    }

    @Test
    void worldsAndChunksComingAndGoingAddAndDropTheirStands() throws Exception {
        // The main world is disabled, so only the stand in the newly created world is counted.
        Harness h = new Harness(dir).config("disabled-worlds: [world]").load();
        h.stand(0.5, 0.5);
        h.stand(100.5, 0.5);
        HostWorld other = h.server.createWorld("other");
        HostArmorStand there = Harness.stand(other, 0.5, 64, 0.5);
        assertStands(h, 1);
        h.tick(20);
        // Unloading that world gives its stand ticking back and drops the count to 0.
        h.server.unloadWorld(other);
        assertTrue(there.canTick);
        assertStands(h, 0);

        // After the reload enables the main world, reloading chunk 0 adds only its own stand. The
        // load event for the whole world then picks up the stand at x 100.5.
        h.config("disabled-worlds: []");
        h.run("aso reload");
        h.world.unloadChunk(0, 0);
        h.world.loadChunk(0, 0);
        assertStands(h, 1);
        h.server.callEvent(new WorldLoadEvent(h.world));
        assertStands(h, 2);
        // With another listener cancelling the unload, both stands stay indexed.
        h.server.registerEvents(new KeepWorlds(), h.plugin);
        h.server.unloadWorld(h.world);
        assertStands(h, 2);
    }

    /** Another plug-in's listener that cancels every world unload. */
    public static final class KeepWorlds implements Listener {
        @EventHandler
        public void onUnload(WorldUnloadEvent e) {
            e.setCancelled(true);
        }
    }

    @Test
    void reconcileDropsInvalidEntriesAndAddsMissedStands() throws Exception {
        // The main world starts disabled, so its stand is missed. An invalid stand sits in a
        // second world, and ticking is off so no stand sleeps.
        Harness h = new Harness(dir).config("disabled-worlds: [world]", "tick:", "  enabled: false").load();
        h.stand(0.5, 0.5);
        HostArmorStand invalid = Harness.stand(h.server.createWorld("other"), 0.5, 64, 0.5);
        invalid.valid = false;
        // The reload keeps the world enabled now and sets a reconcile every 20 ticks.
        h.config("reconcile-interval: 20", "tick:", "  enabled: false");
        h.run("aso reload");
        // At 19 ticks the count is 1. After the 20th tick it is still 1, but status no longer
        // mentions an invalid entry: the reconcile dropped it and added the missed stand.
        h.tick(19);
        assertStands(h, 1);
        h.tick(1);
        String status = h.run("aso status");
        assertTrue(status.contains("stands: 1 ") && !status.contains("invalid"), status);
    }
}
