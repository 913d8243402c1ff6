/*
 * Tests the interaction guard: a player's look, click or hit that reaches a stand hidden by the
 * render budget reveals it. A left click also lands the hit the server would otherwise miss. The
 * set-up hides the stand ahead while the player faces away, then turns the player toward it. Each
 * test then sends look ticks or interact events through the server and reads the cancellation, the
 * hidden set, the stand's health and the status counters.
 */
package dev.bravirio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HostArmorStand;
import standin.HostPlayer;

/** A player at spawn with one stand kept beside it and one hidden three blocks ahead, toward +z. */
class GuardTest {
    @TempDir
    Path dir;
    Harness h;
    HostPlayer p;
    HostArmorStand kept;
    HostArmorStand ahead;

    @BeforeEach
    void hideTheStandAhead() throws Exception {
        // Threshold 0 and a budget of one keep the stand beside the player and hide the one ahead.
        h = new Harness(dir).config("render:", "  activation-threshold: 0", "  max-visible: 1").load();
        kept = h.stand(2.5, 0.5);
        ahead = h.stand(0.5, 3.5);
        p = h.server.join("alex");
        // Yaw 180 faces -z, away from the stand, so the guard's look check cannot reveal it during
        // the 20 hiding ticks. Yaw 0 then turns the player toward it at +z.
        p.yaw = 180;
        h.tick(20);
        assertEquals(Set.of(ahead), p.hidden);
        p.yaw = 0;
    }

    /**
     * Returns whether the guard cancelled the click.
     */
    private boolean click(Action action) {
        PlayerInteractEvent e = new PlayerInteractEvent(p, action);
        h.server.callEvent(e);
        return e.isCancelled();
    }

    @Test
    void lookingAtAHiddenStandWithinReachRevealsIt() {
        // Two ticks spent looking at the stand within reach reveal it, counted as a reveal rather
        // than a hit.
        h.tick(2);
        assertFalse(p.hidden.contains(ahead));
        assertTrue(h.run("aso status").contains("guard reveals / restored hits: 1 / 0"));
    }

    @Test
    void leftClickRevealsAndHitsTheStand() {
        // A left click is cancelled, reveals the stand and deals the hit: health drops from 20 to
        // 19, counted as a restored hit.
        assertTrue(click(Action.LEFT_CLICK_AIR));
        assertFalse(p.hidden.contains(ahead));
        assertEquals(19.0, ahead.health, 1e-9);
        assertTrue(h.run("aso status").contains("guard reveals / restored hits: 0 / 1"));
    }

    @Test
    void rightClickRevealsTheStand() {
        // A right click reveals the stand but deals no damage.
        assertTrue(click(Action.RIGHT_CLICK_BLOCK));
        assertFalse(p.hidden.contains(ahead));
        assertEquals(20.0, ahead.health, 1e-9);
    }

    @Test
    void blockInFrontSpectatorOrARecentEntityInteractionLeaveItHidden() {
        // Stone between the player and the stand blocks the reach, so the click goes through
        // uncancelled.
        h.world.setType(0, 65, 2, Material.STONE);
        assertFalse(click(Action.LEFT_CLICK_BLOCK));
        h.world.setType(0, 65, 2, Material.AIR);
        p.gameMode = GameMode.SPECTATOR;
        assertFalse(click(Action.RIGHT_CLICK_AIR));
        p.gameMode = GameMode.SURVIVAL;
        // For each kind of entity event, the ticks run while facing away so the look check cannot
        // reveal the stand. The event is fired just before the click, and the guard must then
        // leave the click alone.
        for (Event recent : List.of(new PlayerInteractEntityEvent(p, kept), new EntityDamageByEntityEvent(p, kept))) {
            p.yaw = 180;
            h.tick(2);
            p.yaw = 0;
            h.server.callEvent(recent);
            assertFalse(click(Action.LEFT_CLICK_AIR));
        }
        assertTrue(p.hidden.contains(ahead));
    }
}
