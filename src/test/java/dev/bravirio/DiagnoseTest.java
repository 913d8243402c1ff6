/*
 * Tests that the tick controller's diagnose call counts every awake stand under one reason each.
 * Each stand gets exactly one fault, and the expected per-reason counts are built up as the stands
 * are spawned. Ticking is turned off so that nothing sleeps and every stand stays awake to be
 * diagnosed.
 */
package dev.bravirio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.bravirio.tick.TickController.Reason;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HostArmorStand;
import standin.HostPlayer;

class DiagnoseTest {
    @TempDir
    Path dir;
    Harness h;
    /**
     * Expected count per reason, filled in by stand() as each faulty stand is made.
     */
    final Map<Reason, Integer> expected = new EnumMap<>(Reason.class);

    /** A stand in a chunk of its own, counted under the reason that its one fault should give. */
    private HostArmorStand stand(Reason reason, double y) {
        // The x position is 32 times the running total plus 0.5: the first stand lands at 32.5 in
        // chunk 2 and the next at 64.5 in chunk 4. Every stand thus sits in its own chunk, and a
        // block change or unload touches only one of them.
        expected.merge(reason, 1, Integer::sum);
        return Harness.stand(h.world, 32 * expected.values().stream().mapToInt(Integer::intValue).sum() + 0.5, y, 0.5);
    }

    @Test
    void eachAwakeStandReportsItsFirstBlockingReason() throws Exception {
        h = new Harness(dir).config("tick:", "  enabled: false");
        // The ignored and foreign-frozen stands must exist before load, since the frozen flag is
        // set before the plug-in first sees the stand.
        stand(Reason.IGNORED, 64).tags.add("asopt_ignore");
        stand(Reason.FOREIGN_FROZEN, 64).canTick = false;
        h.load();
        HostPlayer rider = h.server.join("rider");

        stand(Reason.INVALID, 64).valid = false;
        // A fresh stand with no fault is still settling.
        stand(Reason.SETTLING, 64);
        // The combust event puts this stand on a wake hold.
        h.server.callEvent(new EntityCombustEvent(stand(Reason.WAKE_HOLD, 64)));
        stand(Reason.PASSENGER, 64).passengers.add(rider);
        stand(Reason.VEHICLE, 64).vehicle = rider;
        stand(Reason.LEASHED, 64).leashed = true;
        stand(Reason.BURNING, 64).fireTicks = 1;
        stand(Reason.FREEZING, 64).freezeTicks = 1;
        stand(Reason.INVULNERABLE, 64).noDamageTicks = 1;
        stand(Reason.FALL_DISTANCE, 64).fallDistance = 0.5f;
        stand(Reason.MOVING, 64).velocity = new Vector(0.2, 0, 0);
        // Casting x to int gives the stand's block column; the water goes in the stand's own block
        // at y 64.
        h.world.setType((int) stand(Reason.IN_FLUID, 64).x, 64, 0, Material.WATER);
        // y 70 leaves the stand in the air, and y -63 puts it near the void.
        stand(Reason.AIRBORNE, 70);
        stand(Reason.VOID_RISK, -63);
        // The fire is placed one block above the stand, at y 65.
        h.world.setType((int) stand(Reason.HAZARD_BLOCK, 64).x, 65, 0, Material.FIRE);
        // x shifted right by 4 is the stand's chunk x, so only its own chunk unloads.
        h.world.unloadChunk((int) stand(Reason.CHUNK_UNLOADED, 64).x >> 4, 0);

        assertEquals(expected, h.plugin.ticks().diagnose(h.plugin.now()));
    }
}
