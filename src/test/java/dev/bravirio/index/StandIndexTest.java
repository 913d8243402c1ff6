/*
 * Tests the stand index's data layout. Each world keeps a flat list and a per-chunk map. Every
 * entry records its position in the list and a 64-bit chunk key. Removing an entry swaps the last
 * one into its slot and drops chunks left empty.
 */
package dev.bravirio.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.bravirio.Config;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HostServer;
import standin.HostWorld;

class StandIndexTest {
    @TempDir
    Path dir;

    @Test
    void swapRemoveKeepsListIndexesAndNegativeCoordinatesGetTheirOwnChunks() {
        HostWorld w = new HostServer(dir.toFile()).world();
        // The index is built directly from a default Config, without loading the plug-in.
        StandIndex idx = new StandIndex(new Config());
        StandEntry a = idx.add(w.spawn(new Location(w, 0.5, 64, 0.5), ArmorStand.class));
        StandEntry b = idx.add(w.spawn(new Location(w, -0.5, 64, 0.5), ArmorStand.class));
        StandEntry c = idx.add(w.spawn(new Location(w, 0.5, 64, -16.5), ArmorStand.class));
        // Adding a stand that is already indexed returns its existing entry.
        assertSame(a, idx.add(a.stand));
        // The key puts chunk x in the high 32 bits and z in the low 32 bits unsigned, so (1, -1)
        // gives 1 above and all ones below.
        assertEquals(0x00000001FFFFFFFFL, StandIndex.chunkKey(1, -1));
        // x -0.5 lies in chunk -1, not 0, and z -16.5 lies in chunk -2.
        assertEquals(StandIndex.chunkKey(-1, 0), b.chunkKey);
        assertEquals(StandIndex.chunkKey(0, -2), c.chunkKey);

        // Removing the first entry moves the last one, c, into slot 0, giving [c, b]. The removed
        // entry's index becomes -1, and chunk (0, 0), now empty, leaves the map.
        idx.remove(a.stand);
        StandIndex.WorldIndex wi = idx.world(w);
        assertEquals(List.of(c, b), wi.flat);
        assertEquals(0, c.listIndex);
        assertEquals(1, b.listIndex);
        assertEquals(-1, a.listIndex);
        assertFalse(wi.byChunk.containsKey(StandIndex.chunkKey(0, 0)));
        assertEquals(Set.of(b), wi.byChunk.get(StandIndex.chunkKey(-1, 0)));
    }
}
