/*
 * Limits how many armor stands each online player is sent, hiding the rest through the platform's
 * per-player entity hiding. tick walks every player view; on a staggered interval evaluate scans
 * stands near the player, ranks them and refills the view's toShow and toHide queues, and drain
 * then applies at most maxChangesPerTick of those changes per player per tick. The Cand pool,
 * candidate list and scratch Locations are shared by all players, so evaluate must not run
 * re-entrantly. restore and restoreAll reveal everything hidden and empty the queues, while reveal
 * pins one stand visible until a given time.
 */
package dev.bravirio.render;

import dev.bravirio.Config;
import dev.bravirio.index.StandEntry;
import dev.bravirio.index.StandIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class RenderBudget {

    /**
     * Number of ticks, in the units of now, that isGhost reuses a stand's cached equipment result
     * before checking its slots again.
     */
    private static final long GHOST_EQUIP_TTL = 20L;

    /**
     * Slots hasEquipment inspects; any non-air item in one of them stops a marker stand from
     * counting as a ghost.
     */
    private static final EquipmentSlot[] RENDER_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.HAND, EquipmentSlot.OFF_HAND
    };

    private final Plugin plugin;
    private final StandIndex index;
    private Config cfg;

    /**
     * One view per player UUID, added by addPlayer and dropped by removePlayer or when tick finds
     * the player offline.
     */
    private final Map<UUID, PlayerView> views = new HashMap<>();

    /**
     * Cand objects reused across evaluations; borrow grows the pool to the largest candidate count
     * seen and never shrinks it, while candidates holds only the current pass.
     */
    private final List<Cand> pool = new ArrayList<>();
    private final List<Cand> candidates = new ArrayList<>();
    private final List<StandEntry> strays = new ArrayList<>();

    /**
     * Scratch Locations filled through getLocation(Location) so the per-stand scan allocates none.
     */
    private final Location playerLoc = new Location(null, 0, 0, 0);
    private final Location standLoc = new Location(null, 0, 0, 0);
    /**
     * Incremented once per evaluate; every stand accepted by the scan gets this stamp, which is
     * how hidden stands outside the scan are found afterwards.
     */
    private long evalStamp;

    private long hideOps;
    private long showOps;

    /**
     * Per-stand ranking record; a lower effective value wins a slot, forced keeps use -1 and
     * ghosts Double.MAX_VALUE.
     */
    private static final class Cand {
        StandEntry entry;
        double dist2;
        double effective;
        boolean keep;
    }

    public RenderBudget(Plugin plugin, StandIndex index, Config cfg) {
        this.plugin = plugin;
        this.index = index;
        this.cfg = cfg;
    }

    public void setConfig(Config cfg) {
        this.cfg = cfg;
    }

    public long hideOps() {
        return hideOps;
    }

    public long showOps() {
        return showOps;
    }

    PlayerView view(Player p) {
        return views.get(p.getUniqueId());
    }

    public void addPlayer(Player p, long now) {
        // Offsets the first evaluation by the UUID hash modulo renderInterval so players spread
        // over ticks, e.g. interval 10 and hash -3 give floorMod 7; max(1, ...) keeps the modulus
        // nonzero when the interval is 0.
        long stagger = now + Math.floorMod(p.getUniqueId().hashCode(), Math.max(1, cfg.renderInterval));
        views.put(p.getUniqueId(), new PlayerView(p, stagger));
    }

    public void removePlayer(Player p) {
        views.remove(p.getUniqueId());
    }

    public void restore(Player p) {
        PlayerView v = views.get(p.getUniqueId());
        if (v == null) return;
        // Iterates a copy because show removes each entry from hidden.
        for (StandEntry e : new ArrayList<>(v.hidden)) show(v, e);
        v.hidden.clear();
        v.pinned.clear();
        v.toShow.clear();
        v.toHide.clear();
    }

    public void restoreAll() {
        for (PlayerView v : views.values()) {
            for (StandEntry e : new ArrayList<>(v.hidden)) show(v, e);
            v.hidden.clear();
            v.pinned.clear();
            v.toShow.clear();
            v.toHide.clear();
        }
    }

    public void forget(StandEntry e) {
        for (PlayerView v : views.values()) v.forget(e);
    }

    public int hiddenTotal() {
        int n = 0;
        for (PlayerView v : views.values()) n += v.hidden.size();
        return n;
    }

    public int hiddenFor(Player p) {
        PlayerView v = views.get(p.getUniqueId());
        return v == null ? 0 : v.hidden.size();
    }

    /**
     * Offline players are pruned first; with rendering disabled, hidden stands are restored and
     * nothing is evaluated, otherwise drain runs every tick so queued changes keep flowing between
     * evaluations.
     */
    public void tick(long now) {
        views.values().removeIf(v -> !v.player.isOnline());

        for (PlayerView v : views.values()) {
            if (!cfg.renderEnabled) {
                if (!v.hidden.isEmpty()) restore(v.player);
                continue;
            }
            if (now >= v.nextEval) {
                v.nextEval = now + cfg.renderInterval;
                evaluate(v, now);
            }
            drain(v);
        }
    }

    private void drain(PlayerView v) {
        // Shows are drained before hides, e.g. a budget of 5 with 3 pending shows and 10 hides
        // applies 3 shows and 2 hides, leaving 8 hides for later ticks.
        int budget = cfg.maxChangesPerTick;
        while (budget > 0 && !v.toShow.isEmpty()) {
            show(v, v.toShow.poll());
            budget--;
        }
        while (budget > 0 && !v.toHide.isEmpty()) {
            hide(v, v.toHide.poll());
            budget--;
        }
    }

    private void evaluate(PlayerView v, long now) {
        Player p = v.player;
        StandIndex.WorldIndex wi = index.world(p.getWorld());
        // With no indexed stands in the player's world, everything hidden for the player is
        // revealed.
        if (wi == null || wi.flat.isEmpty()) {
            if (!v.hidden.isEmpty()) restore(p);
            return;
        }

        Location ppl = p.getLocation(playerLoc);
        double px = ppl.getX(), py = ppl.getY(), pz = ppl.getZ();
        long stamp = ++evalStamp;
        double protect2 = cfg.hardProtectRadius * cfg.hardProtectRadius;
        // Squared hysteresis scales the squared distance of stands already hidden, so with 1.2 a
        // hidden stand at 10 blocks ranks as if at 12 and must come closer before it displaces a
        // visible one.
        double hyst2 = cfg.hysteresis * cfg.hysteresis;

        candidates.clear();

        // Whole chunks around the player's chunk are visited, e.g. scanRadius 40 gives 3 chunks,
        // and the exact squared-distance test below trims the square to a sphere.
        int chunkRadius = (int) Math.ceil(cfg.scanRadius / 16.0);
        // The lambda cannot assign locals, so index 0 counts candidates (and pool slots) and index
        // 1 counts forced keeps.
        int[] counters = {0, 0};
        index.forEachNearChunk(wi, ppl.getBlockX() >> 4, ppl.getBlockZ() >> 4, chunkRadius, e -> {
            ArmorStand s = e.stand;
            // Skipped stands get no stamp, so if hidden they are caught as strays and shown again.
            if (!s.isValid() || e.ignored) return;
            Location sl = s.getLocation(standLoc);
            double dx = sl.getX() - px, dy = sl.getY() - py, dz = sl.getZ() - pz;
            double d2 = dx * dx + dy * dy + dz * dz;
            if (d2 > cfg.scanRadiusSq) return;

            e.renderStamp = stamp;
            e.ghost = cfg.cullInvisibleMarkers && isGhost(e, s, now);

            Cand c = borrow(counters[0]++);
            c.entry = e;
            c.dist2 = d2;
            if (e.ghost) {
                c.keep = false;
                c.effective = Double.MAX_VALUE;
            } else if (mustKeep(v, e, s, d2, protect2, now)) {
                c.keep = true;
                c.effective = -1.0;
                counters[1]++;
            } else {
                c.keep = false;
                c.effective = v.hidden.contains(e) ? d2 * hyst2 : d2;
            }
            candidates.add(c);
        });
        int poolAt = counters[0];
        int forced = counters[1];

        int budgetable = 0;
        for (int i = 0; i < candidates.size(); i++) {
            Cand c = candidates.get(i);
            if (!c.keep && !c.entry.ghost) budgetable++;
        }

        // The budget only applies above activationThreshold candidates, and forced keeps use up
        // slots first, e.g. maxVisible 50 with 8 forced leaves 42.
        boolean budgetActive = poolAt > cfg.activationThreshold;
        int slots = budgetActive ? Math.max(0, cfg.maxVisible - forced) : Integer.MAX_VALUE;

        // Every non-ghost fits, so all are kept.
        if (slots >= budgetable) {
            for (int i = 0; i < candidates.size(); i++) {
                Cand c = candidates.get(i);
                if (!c.entry.ghost) c.keep = true;
            }
        } else if (slots > 0) {
            // Max-heap on effective: its root is the farthest kept candidate and is evicted
            // whenever a closer one arrives, leaving the slots smallest values; with 0 slots only
            // forced keeps remain.
            PriorityQueue<Cand> heap = new PriorityQueue<>(slots, (a, b) -> Double.compare(b.effective, a.effective));
            for (int i = 0; i < candidates.size(); i++) {
                Cand c = candidates.get(i);
                if (c.keep || c.entry.ghost) continue;
                if (heap.size() < slots) {
                    heap.add(c);
                } else if (c.effective < heap.peek().effective) {
                    heap.poll();
                    heap.add(c);
                }
            }
            for (Cand c : heap) c.keep = true;
        }

        // Queues are rebuilt each pass so decisions from the previous evaluation are dropped, and
        // only actual visibility changes are queued.
        v.toShow.clear();
        v.toHide.clear();
        for (int i = 0; i < candidates.size(); i++) {
            Cand c = candidates.get(i);
            boolean isHidden = v.hidden.contains(c.entry);
            if (c.keep && isHidden) v.toShow.add(c.entry);
            else if (!c.keep && !isHidden) v.toHide.add(c.entry);
        }

        // Hidden stands this scan did not stamp (out of range, invalid, ignored or in another
        // world) are queued for showing rather than left hidden.
        strays.clear();
        for (StandEntry e : v.hidden) {
            if (e.renderStamp != stamp) strays.add(e);
        }
        v.toShow.addAll(strays);
        strays.clear();
    }

    /**
     * Reuses or creates the Cand at position i and resets its flags; the caller sets entry.
     */
    private Cand borrow(int i) {
        while (pool.size() <= i) pool.add(new Cand());
        Cand c = pool.get(i);
        c.keep = false;
        c.effective = 0;
        c.dist2 = 0;
        return c;
    }

    /**
     * A ghost is an invisible, non-glowing marker with no visible name and no equipment; the
     * equipment result is cached, e.g. checked at 100 it is reused until 119 and rechecked at 120.
     */
    private boolean isGhost(StandEntry e, ArmorStand s, long now) {
        if (!s.isMarker()) return false;
        if (s.isVisible()) return false;
        if (s.isGlowing()) return false;
        if (s.isCustomNameVisible() && s.customName() != null) return false;
        if (now - e.ghostEquipAt >= GHOST_EQUIP_TTL) {
            e.ghostEquipAt = now;
            e.ghostEquipCache = !hasEquipment(s);
        }
        return e.ghostEquipCache;
    }

    /**
     * Missing equipment counts as empty, but a getItem that throws counts as equipped so the stand
     * is never culled on a failure.
     */
    private static boolean hasEquipment(ArmorStand s) {
        EntityEquipment eq = s.getEquipment();
        if (eq == null) return false;
        for (EquipmentSlot slot : RENDER_SLOTS) {
            ItemStack it;
            try {
                it = eq.getItem(slot);
            } catch (Throwable t) {
                return true;
            }
            if (it != null && !it.getType().isAir()) return true;
        }
        return false;
    }

    /**
     * Within hardProtectRadius (off when 0), named or glowing when configured, riding or ridden,
     * or pinned with an expiry still ahead.
     */
    private boolean mustKeep(PlayerView v, StandEntry e, ArmorStand s, double d2, double protect2, long now) {
        if (protect2 > 0 && d2 <= protect2) return true;
        if (cfg.keepNamed && s.isCustomNameVisible() && s.customName() != null) return true;
        if (cfg.keepGlowing && s.isGlowing()) return true;
        if (!s.getPassengers().isEmpty() || s.getVehicle() != null) return true;
        Long until = v.pinned.get(e);
        return until != null && until > now;
    }

    /**
     * Invalid stands are only dropped from hidden; the add result prevents a second hideEntity
     * call and double counting.
     */
    private void hide(PlayerView v, StandEntry e) {
        if (e == null) return;
        if (!e.stand.isValid()) {
            v.hidden.remove(e);
            return;
        }
        if (v.hidden.add(e)) {
            v.player.hideEntity(plugin, e.stand);
            hideOps++;
        }
    }

    /**
     * Acts only on stands recorded as hidden; the record is removed even for an invalid stand, but
     * showEntity runs only for valid ones.
     */
    private void show(PlayerView v, StandEntry e) {
        if (e == null) return;
        boolean was = v.hidden.remove(e);
        if (!was) return;
        if (e.stand.isValid()) {
            v.player.showEntity(plugin, e.stand);
            showOps++;
        }
    }

    /**
     * The pin makes mustKeep keep the stand in later evaluations; the pending hide is cancelled
     * and the stand shown at once, outside the drain budget.
     */
    void reveal(PlayerView v, StandEntry e, long until) {
        v.pinned.put(e, until);
        v.toHide.remove(e);
        show(v, e);
    }

    /**
     * Drops pins whose expiry is at or before now.
     */
    void expirePins(PlayerView v, long now) {
        if (v.pinned.isEmpty()) return;
        v.pinned.entrySet().removeIf(en -> en.getValue() <= now);
    }
}
