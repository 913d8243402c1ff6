/*
 * Tests how the render budget chooses which stands each player still sees. It also tests that a
 * world change or a quit releases what was hidden. Each test spawns stands in a row along x, joins
 * a player at spawn, ticks and compares the player's hidden set.
 */
package dev.bravirio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HostArmorStand;
import standin.HostPlayer;

class RenderBudgetTest {
    @TempDir
    Path dir;

    /**
     * A marker stand made invisible.
     */
    private static HostArmorStand marker(Harness h, double x) {
        HostArmorStand s = h.stand(x, 0.5);
        s.marker = true;
        s.visible = false;
        return s;
    }

    @Test
    void nearestStayShownPastTheThresholdAndBareInvisibleMarkersGoFirst() throws Exception {
        // Threshold 3 and a budget of 2 with five stands. The bare invisible marker at x 1.0 is
        // hidden even though it is nearest. The helmeted marker and the stand at 1.5 keep the two
        // shown places, so the stands at 2.5 and 3.5 are hidden.
        Harness h = new Harness(dir).config("render:", "  activation-threshold: 3", "  max-visible: 2").load();
        HostArmorStand ghost = marker(h, 1.0);
        HostArmorStand dressed = marker(h, 1.1);
        dressed.equipment.put(EquipmentSlot.HEAD, new ItemStack(Material.DIAMOND_HELMET));
        h.stand(1.5, 0.5);
        HostArmorStand s2 = h.stand(2.5, 0.5);
        HostArmorStand s3 = h.stand(3.5, 0.5);
        HostPlayer p = h.server.join("alex");
        h.tick(20);
        assertEquals(Set.of(ghost, s2, s3), p.hidden);
    }

    @Test
    void namedAndGlowingStandsStayShown() throws Exception {
        // Five stands and a budget of 3. Only the stands at 2.5 and 3.5 are hidden: the stand at
        // 1.5 stays shown, and so do the farther stand with a visible name and the glowing one.
        Harness h = new Harness(dir).config("render:", "  activation-threshold: 3", "  max-visible: 3").load();
        h.stand(1.5, 0.5);
        HostArmorStand s2 = h.stand(2.5, 0.5);
        HostArmorStand s3 = h.stand(3.5, 0.5);
        HostArmorStand named = h.stand(4.5, 0.5);
        named.customName = Component.text("Shop");
        named.customNameVisible = true;
        h.stand(5.5, 0.5).glowing = true;
        HostPlayer p = h.server.join("alex");
        h.tick(20);
        assertEquals(Set.of(s2, s3), p.hidden);
    }

    @Test
    void worldChangeAndQuitRestoreWhatWasHidden() throws Exception {
        // Budget 1 with two stands hides one from each of the two players, 2 in total.
        Harness h = new Harness(dir).config("render:", "  activation-threshold: 0", "  max-visible: 1").load();
        h.stand(1.5, 0.5);
        h.stand(2.5, 0.5);
        HostPlayer p = h.server.join("alex");
        HostPlayer q = h.server.join("blake");
        h.tick(20);
        assertTrue(h.run("aso status").contains("hidden from clients: 2"));

        // Teleporting to another world clears the player's hidden set, and the quit releases the
        // other player's stand, bringing the total to 0.
        p.teleport(h.server.createWorld("other").getSpawnLocation());
        assertEquals(Set.of(), p.hidden);
        h.server.quit(q);
        assertTrue(h.run("aso status").contains("hidden from clients: 0"));
    }
}
