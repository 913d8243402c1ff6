/*
 * Tests what wakes sleeping stands. A block break or an explosion wakes only the stands within its
 * radius. A hit or an entity interaction holds a stand awake for the configured number of
 * damage-wake ticks, after which it may sleep again.
 */
package dev.bravirio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HostArmorStand;
import standin.HostPlayer;

class WakeTest {
    @TempDir
    Path dir;

    @Test
    void blockBreakAndExplosionWakeStandsWithinTheirRadius() throws Exception {
        Harness h = new Harness(dir).load();
        HostArmorStand byBlock = h.stand(0.5, 0.5);
        // Stands at z 0.5, 40.5 and 58.5 all sleep after 20 ticks.
        HostArmorStand byBoom = h.stand(0.5, 40.5);
        HostArmorStand far = h.stand(0.5, 58.5);
        h.tick(20);
        assertFalse(byBlock.canTick || byBoom.canTick || far.canTick);

        // Breaking the block at (1, 63, 2) wakes the stand beside it but not the one 38 blocks
        // away.
        h.server.callEvent(new BlockBreakEvent(h.world.getBlockAt(1, 63, 2)));
        assertTrue(byBlock.canTick);
        assertFalse(byBoom.canTick);
        // The explosion at z 45.5 wakes the stand 5 blocks away but not the one 13 blocks away.
        h.server.callEvent(new EntityExplodeEvent(null, new Location(h.world, 0.5, 64, 45.5)));
        assertTrue(byBoom.canTick);
        assertFalse(far.canTick);
    }

    @Test
    void damageAndInteractionHoldStandsAwakeForDamageWakeTicks() throws Exception {
        // The hold is set to 200 ticks. Both stands are still awake 150 ticks after the hit and
        // the use, and asleep again by tick 250.
        Harness h = new Harness(dir).config("tick:", "  damage-wake-ticks: 200").load();
        HostArmorStand hit = h.stand(0.5, 0.5);
        HostArmorStand used = h.stand(3.5, 0.5);
        h.tick(20);
        HostPlayer p = h.server.join("alex");
        h.server.callEvent(new EntityDamageByEntityEvent(p, hit));
        h.server.callEvent(new PlayerInteractEntityEvent(p, used));
        assertTrue(hit.canTick && used.canTick);
        h.tick(150);
        assertTrue(hit.canTick && used.canTick);
        h.tick(100);
        assertFalse(hit.canTick || used.canTick);
    }
}
