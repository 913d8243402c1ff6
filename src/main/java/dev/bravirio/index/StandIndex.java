/*
 * Keeps, per enabled world and keyed by world UID, three views of the same StandEntry objects: a
 * flat list for full scans, a map from entity UUID, and buckets keyed by packed chunk coordinates.
 * add fills all three views and records, once, whether the stand was already frozen and whether it
 * carries an ignore tag. removeFrom undoes all three views, and rebucket moves an entry between
 * buckets. chunkKey is computed in add and changed only by rebucket, so a stand that crosses a
 * chunk border stays in its old bucket until rebucket is called. The config can be swapped with
 * setConfig and is read for disabled worlds and ignore tags.
 */
package dev.bravirio.index;

import dev.bravirio.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

/**
 * Per-world index of armor stands, bucketed by chunk column.
 *
 * Lookups near a position only visit a few chunk buckets instead of scanning
 * the world. The flat list is swap-remove based so removals stay O(1).
 */
public final class StandIndex {

    /**
     * Invariant: every entry sits in flat at its listIndex, in byId under its id, and in exactly
     * one byChunk bucket, the one for its chunkKey.
     */
    public static final class WorldIndex {
        public final World world;
        public final List<StandEntry> flat = new ArrayList<>();
        public final Map<Long, Set<StandEntry>> byChunk = new HashMap<>();
        public final Map<UUID, StandEntry> byId = new HashMap<>();

        WorldIndex(World world) {
            this.world = world;
        }
    }

    private final Map<UUID, WorldIndex> worlds = new HashMap<>();
    /**
     * Scratch Location reused by add, which fills it through getLocation instead of allocating a
     * new Location for each stand.
     */
    private final Location addTmp = new Location(null, 0, 0, 0);
    private Config config;

    public StandIndex(Config config) {
        this.config = config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public static long chunkKey(int cx, int cz) {
        // cx fills the high 32 bits. cz is masked to its low 32 bits so a negative cz cannot
        // sign-extend over cx: cx = 1 with cz = -1 packs to 0x00000001FFFFFFFF.
        return ((long) cx << 32) | (cz & 0xffffffffL);
    }

    public boolean worldEnabled(World w) {
        // The world name is lowercased before the lookup, so only lowercase entries in
        // disabledWorlds can match.
        return !config.disabledWorlds.contains(w.getName().toLowerCase(Locale.ROOT));
    }

    public WorldIndex world(World w) {
        return worlds.get(w.getUID());
    }

    public Iterable<WorldIndex> worlds() {
        return worlds.values();
    }

    public StandEntry entry(Entity e) {
        WorldIndex wi = worlds.get(e.getWorld().getUID());
        return wi == null ? null : wi.byId.get(e.getUniqueId());
    }

    /** Adds a stand and returns its entry; null for disabled worlds, the existing entry for duplicates. */
    public StandEntry add(ArmorStand stand) {
        World w = stand.getWorld();
        if (!worldEnabled(w)) {
            return null;
        }
        WorldIndex wi = worlds.computeIfAbsent(w.getUID(), k -> new WorldIndex(w));
        StandEntry existing = wi.byId.get(stand.getUniqueId());
        if (existing != null) {
            return existing;
        }
        StandEntry e = new StandEntry(stand);
        e.ignored = hasIgnoreTag(stand);
        // A stand that cannot tick at the moment it is first indexed is recorded as foreignFrozen.
        // Later adds return the existing entry and do not refresh this.
        e.foreignFrozen = !stand.canTick();
        stand.getLocation(addTmp);
        // An arithmetic shift by 4 floors toward negative infinity, so block X -1 maps to chunk
        // -1, not 0.
        e.chunkKey = chunkKey(addTmp.getBlockX() >> 4, addTmp.getBlockZ() >> 4);
        // The size before the append is exactly the index the entry gets.
        e.listIndex = wi.flat.size();
        wi.flat.add(e);
        wi.byId.put(e.id, e);
        wi.byChunk.computeIfAbsent(e.chunkKey, k -> new HashSet<>()).add(e);
        return e;
    }

    /** Removes a stand from all maps; does not touch canTick (the caller decides ownership). */
    public StandEntry remove(Entity stand) {
        WorldIndex wi = worlds.get(stand.getWorld().getUID());
        if (wi == null) {
            return null;
        }
        return removeFrom(wi, stand.getUniqueId());
    }

    /**
     * Scans the worlds one by one, for callers that know only the UUID.
     */
    public StandEntry removeAnywhere(UUID id) {
        for (WorldIndex wi : worlds.values()) {
            if (wi.byId.containsKey(id)) {
                return removeFrom(wi, id);
            }
        }
        return null;
    }

    private StandEntry removeFrom(WorldIndex wi, UUID id) {
        StandEntry e = wi.byId.remove(id);
        if (e == null) {
            return null;
        }
        Set<StandEntry> bucket = wi.byChunk.get(e.chunkKey);
        if (bucket != null) {
            bucket.remove(e);
            if (bucket.isEmpty()) {
                wi.byChunk.remove(e.chunkKey);
            }
        }
        // Swap-remove keeps listIndex bookkeeping consistent for the moved entry.
        int idx = e.listIndex;
        // Fast path when listIndex is verified. For flat [A, B, C], removing A pops C and writes
        // it to slot 0 with listIndex 0, giving [C, B]. When e is itself last, popping is enough.
        if (idx >= 0 && idx < wi.flat.size() && wi.flat.get(idx) == e) {
            StandEntry last = wi.flat.remove(wi.flat.size() - 1);
            if (last != e) {
                wi.flat.set(idx, last);
                last.listIndex = idx;
            }
        } else {
            // Fallback when listIndex is stale: removes by identity, since StandEntry equality is
            // identity, then renumbers every remaining entry in O(n).
            wi.flat.remove(e);
            for (int i = 0; i < wi.flat.size(); i++) {
                wi.flat.get(i).listIndex = i;
            }
        }
        // -1 marks the entry as detached from any flat list.
        e.listIndex = -1;
        return e;
    }

    /** Moves an already-known stand to another chunk bucket. */
    public void rebucket(WorldIndex wi, StandEntry e, long newKey) {
        // Only the chunk buckets change: flat and byId are left alone, and nothing checks that e
        // belongs to wi.
        Set<StandEntry> old = wi.byChunk.get(e.chunkKey);
        if (old != null) {
            old.remove(e);
            if (old.isEmpty()) {
                wi.byChunk.remove(e.chunkKey);
            }
        }
        e.chunkKey = newKey;
        wi.byChunk.computeIfAbsent(newKey, k -> new HashSet<>()).add(e);
    }

    public void removeWorld(World w) {
        // Drops every entry of that world at once, without touching the stands themselves.
        worlds.remove(w.getUID());
    }

    public void clear() {
        worlds.clear();
    }

    /** Iterates stand entries within a square of chunk radius around a chunk. */
    public void forEachNearChunk(WorldIndex wi, int cx, int cz, int chunkRadius, Consumer<StandEntry> sink) {
        // Visits (2r+1)² buckets, for example 9 chunks for radius 1. The sink must not add, remove
        // or rebucket entries during the walk, since that would modify a HashSet being iterated.
        for (int x = cx - chunkRadius; x <= cx + chunkRadius; x++) {
            for (int z = cz - chunkRadius; z <= cz + chunkRadius; z++) {
                Set<StandEntry> bucket = wi.byChunk.get(chunkKey(x, z));
                if (bucket == null || bucket.isEmpty()) {
                    continue;
                }
                for (StandEntry e : bucket) {
                    sink.accept(e);
                }
            }
        }
    }

    public boolean hasIgnoreTag(Entity e) {
        // With no ignore tags configured, the stand's tags are not read at all.
        if (config.ignoreTags.isEmpty()) {
            return false;
        }
        for (String tag : e.getScoreboardTags()) {
            if (config.ignoreTags.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    public int total() {
        int n = 0;
        for (WorldIndex wi : worlds.values()) {
            n += wi.flat.size();
        }
        return n;
    }

    public int sleeping() {
        int n = 0;
        for (WorldIndex wi : worlds.values()) {
            // Counts by scanning every entry in every world on each call.
            for (StandEntry e : wi.flat) {
                if (e.sleeping) {
                    n++;
                }
            }
        }
        return n;
    }
}
