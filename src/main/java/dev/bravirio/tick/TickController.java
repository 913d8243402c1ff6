/*
 * Puts armor stands that have come to rest to sleep by switching off their ticking, through
 * setCanTick or else setCanMove as Compat allows, and wakes them when something changes. tick
 * visits one shard of each world's stand list, so each stand is evaluated every scanShards ticks;
 * awake stands build up stableTicks to settleTicks, then must pass the per-entity cheapReason and
 * block-based deepReason checks before sleeping within a per-tick budget. Sleeping stands are
 * rechecked periodically and audited for support less often, and any failure wakes them for
 * wakeTicks. Invalid stands are reported to onDrop and removed from the index after each world's
 * pass.
 */
package dev.bravirio.tick;

import dev.bravirio.Compat;
import dev.bravirio.Config;
import dev.bravirio.index.StandEntry;
import dev.bravirio.index.StandIndex;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public final class TickController {

    /**
     * Outcome labels for diagnose; cheapReason and deepReason return OK or the first check that
     * fails.
     */
    public enum Reason {
        ASLEEP, OK, INVALID, IGNORED, FOREIGN_FROZEN, WAKE_HOLD, SETTLING,
        PASSENGER, VEHICLE, LEASHED, BURNING, FREEZING, INVULNERABLE,
        FALL_DISTANCE, MOVING, IN_FLUID, AIRBORNE,
        CHUNK_UNLOADED, VOID_RISK, HAZARD_BLOCK, NO_SUPPORT
    }

    /**
     * Velocity tolerance; a gravity stand still counts as at rest with vertical velocity down to
     * RESTING_Y_FLOOR, a stand without gravity only down to -FLAT_EPS.
     */
    private static final double FLAT_EPS = 0.001;
    private static final double RESTING_Y_FLOOR = -0.09;

    private final StandIndex index;
    private final Compat compat;
    private Config cfg;

    /**
     * Each path (evaluate, wakeAround, diagnose) fills its own scratch Location.
     */
    private final Location tmp = new Location(null, 0, 0, 0);
    private final Location wakeTmp = new Location(null, 0, 0, 0);
    private final Location diagTmp = new Location(null, 0, 0, 0);

    /**
     * Invalid stands found during a world's pass, removed only after the loop so flat is not
     * modified while it is being indexed.
     */
    private final List<StandEntry> dead = new ArrayList<>();
    private Consumer<StandEntry> onDrop = e -> { };

    private long sleepOps;
    private long wakeOps;
    private int sleepBudget;
    /**
     * Ever-increasing counter that sleep uses to stagger first support audits.
     */
    private int auditSpread;

    public TickController(StandIndex index, Compat compat, Config cfg) {
        this.index = index;
        this.compat = compat;
        this.cfg = cfg;
    }

    public void setConfig(Config cfg) {
        this.cfg = cfg;
    }

    public void onDrop(Consumer<StandEntry> handler) {
        this.onDrop = handler;
    }

    public long sleepOps() {
        return sleepOps;
    }

    public long wakeOps() {
        return wakeOps;
    }

    public void tick(long now) {
        if (!cfg.tickEnabled) return;

        int shards = cfg.scanShards;
        // E.g. scanShards 4 at tick 10 gives shard 2, visiting indexes 2, 6, 10 and so on of every
        // world.
        int shard = Math.floorMod(now, shards);
        sleepBudget = cfg.maxSleepsPerTick;

        for (StandIndex.WorldIndex wi : index.worlds()) {
            List<StandEntry> flat = wi.flat;
            for (int i = shard; i < flat.size(); i += shards) {
                evaluate(wi, flat.get(i), now);
            }
            if (!dead.isEmpty()) {
                for (StandEntry e : dead) {
                    onDrop.accept(e);
                    index.removeAnywhere(e.id);
                }
                dead.clear();
            }
        }
    }

    private void evaluate(StandIndex.WorldIndex wi, StandEntry e, long now) {
        ArmorStand s = e.stand;
        if (!s.isValid()) {
            dead.add(e);
            return;
        }
        if (e.ignored || e.foreignFrozen) return;

        s.getLocation(tmp);
        long ck = StandIndex.chunkKey(tmp.getBlockX() >> 4, tmp.getBlockZ() >> 4);
        // Moves the entry to its new chunk bucket so chunk-based lookups keep finding it.
        if (ck != e.chunkKey) index.rebucket(wi, e, ck);

        if (e.sleeping) {
            if (now < e.wakeUntil) {
                wake(e, cfg.wakeTicks, now);
                return;
            }
            // Sleeping stands get cheap checks at most every sleepRecheckTicks and the costlier
            // block audit only every supportAuditInterval.
            if (now - e.lastCheck < cfg.sleepRecheckTicks) return;
            e.lastCheck = now;
            if (cheapReason(s) != Reason.OK) {
                wake(e, cfg.wakeTicks, now);
                return;
            }
            if (now - e.lastAudit >= cfg.supportAuditInterval) {
                e.lastAudit = now;
                if (deepReason(s, tmp) != Reason.OK) wake(e, cfg.wakeTicks, now);
            }
            return;
        }

        // A wake hold or any cheap failure restarts the settling count.
        if (now < e.wakeUntil || cheapReason(s) != Reason.OK) {
            e.stableTicks = 0;
            return;
        }
        // Adds scanShards because that many ticks passed since the last visit, e.g. shards 4 and
        // settleTicks 20 need five passing visits in a row.
        e.stableTicks += cfg.scanShards;
        if (e.stableTicks < cfg.settleTicks) return;
        if (deepReason(s, tmp) != Reason.OK) {
            e.stableTicks = 0;
            return;
        }
        // With the budget spent, stableTicks is kept so the stand sleeps on a later visit.
        if (sleepBudget <= 0) return;
        sleepBudget--;
        sleep(e, now);
    }

    private Reason cheapReason(ArmorStand s) {
        if (s.isDead()) return Reason.INVALID;
        if (!s.isEmpty()) return Reason.PASSENGER;
        if (s.getVehicle() != null) return Reason.VEHICLE;
        if (s.isLeashed()) return Reason.LEASHED;
        if (s.getFireTicks() > 0) return Reason.BURNING;
        if (s.getFreezeTicks() > 0) return Reason.FREEZING;
        if (s.getNoDamageTicks() > 0) return Reason.INVULNERABLE;
        if (s.getFallDistance() > 0) return Reason.FALL_DISTANCE;
        if (!atRest(s)) return Reason.MOVING;
        if (s.isInWater() || s.isInLava()) return Reason.IN_FLUID;
        if (s.hasGravity() && !s.isOnGround()) return Reason.AIRBORNE;
        return Reason.OK;
    }

    /**
     * Horizontal velocity must be within FLAT_EPS and vertical velocity no higher than FLAT_EPS.
     */
    private boolean atRest(ArmorStand s) {
        Vector v = s.getVelocity();
        if (Math.abs(v.getX()) > FLAT_EPS || Math.abs(v.getZ()) > FLAT_EPS) return false;
        double vy = v.getY();
        if (vy > FLAT_EPS) return false;
        double floor = s.hasGravity() ? RESTING_Y_FLOOR : -FLAT_EPS;
        return vy >= floor;
    }

    /**
     * Checks the stand's block and the one above for hazards, refuses stands within one block of
     * the world floor, and for gravity stands requires a non-passable, non-hazard block just under
     * the feet, e.g. y 64.0 checks block 63 and y 64.5 checks block 64.
     */
    private Reason deepReason(ArmorStand s, Location loc) {
        World w = loc.getWorld();
        if (w == null) return Reason.CHUNK_UNLOADED;
        int bx = loc.getBlockX(), by = loc.getBlockY(), bz = loc.getBlockZ();
        if (by <= w.getMinHeight() + 1) return Reason.VOID_RISK;
        if (!w.isChunkLoaded(bx >> 4, bz >> 4)) return Reason.CHUNK_UNLOADED;
        if (compat.isHazard(w.getBlockAt(bx, by, bz))) return Reason.HAZARD_BLOCK;
        if (by + 1 < w.getMaxHeight() && compat.isHazard(w.getBlockAt(bx, by + 1, bz))) return Reason.HAZARD_BLOCK;
        if (s.hasGravity()) {
            int supportY = (int) Math.floor(loc.getY() - 0.02);
            if (supportY < w.getMinHeight()) return Reason.NO_SUPPORT;
            Block below = w.getBlockAt(bx, supportY, bz);
            if (compat.isHazard(below)) return Reason.HAZARD_BLOCK;
            if (below.isPassable()) return Reason.NO_SUPPORT;
        }
        return Reason.OK;
    }

    /**
     * Counts each indexed stand's current Reason across all worlds.
     */
    public Map<Reason, Integer> diagnose(long now) {
        Map<Reason, Integer> counts = new EnumMap<>(Reason.class);
        for (StandIndex.WorldIndex wi : index.worlds()) {
            for (StandEntry e : wi.flat) counts.merge(reasonFor(e, now), 1, Integer::sum);
        }
        return counts;
    }

    /**
     * Reports in precedence order; SETTLING means every check passes but stableTicks has not
     * reached settleTicks.
     */
    private Reason reasonFor(StandEntry e, long now) {
        if (e.sleeping) return Reason.ASLEEP;
        ArmorStand s = e.stand;
        if (!s.isValid()) return Reason.INVALID;
        if (e.ignored) return Reason.IGNORED;
        if (e.foreignFrozen) return Reason.FOREIGN_FROZEN;
        if (now < e.wakeUntil) return Reason.WAKE_HOLD;
        Reason r = cheapReason(s);
        if (r != Reason.OK) return r;
        s.getLocation(diagTmp);
        Reason deep = deepReason(s, diagTmp);
        if (deep != Reason.OK) return deep;
        return e.stableTicks < cfg.settleTicks ? Reason.SETTLING : Reason.OK;
    }

    /**
     * If neither API is available or the call throws, the entry stays awake and is retried on its
     * next visit; managed records that this controller switched ticking off.
     */
    private void sleep(StandEntry e, long now) {
        try {
            if (compat.canTickApi) e.stand.setCanTick(false);
            else if (compat.canMoveApi) e.stand.setCanMove(false);
            else return;
        } catch (Throwable ignored) {
            return;
        }
        e.sleeping = true;
        e.managed = true;
        // Backdates the first audit so stands slept together audit on different ticks, e.g.
        // interval 100 and the third stand slept gives now minus 2.
        e.lastAudit = now - Math.floorMod(auditSpread++, Math.max(1, cfg.supportAuditInterval));
        e.lastCheck = now;
        e.stableTicks = 0;
        sleepOps++;
    }

    /**
     * The hold only ever extends, to the later of the current one and now plus ticks, and settling
     * restarts even for a stand already awake.
     */
    public void wake(StandEntry e, int ticks, long now) {
        if (e == null || e.ignored || e.foreignFrozen) return;
        e.wakeUntil = Math.max(e.wakeUntil, now + ticks);
        e.stableTicks = 0;
        if (!e.sleeping) return;
        restoreTicking(e);
        e.sleeping = false;
        wakeOps++;
    }

    public void wakeEntity(Entity entity, int ticks, long now) {
        if (!(entity instanceof ArmorStand)) return;
        wake(index.entry(entity), ticks, now);
    }

    public void wakeAround(World w, int bx, int by, int bz, double radius, int ticks, long now) {
        StandIndex.WorldIndex wi = index.world(w);
        if (wi == null || wi.flat.isEmpty()) return;
        int chunkRadius = Math.max(0, (int) Math.ceil(radius / 16.0));
        double r2 = radius * radius;
        // Distance is measured from the block's center, e.g. block (10, 64, -3) gives (10.5, 64.5,
        // -2.5), over whole chunks within ceil(radius / 16) and then an exact sphere test.
        double ox = bx + 0.5, oy = by + 0.5, oz = bz + 0.5;
        index.forEachNearChunk(wi, bx >> 4, bz >> 4, chunkRadius, e -> {
            if (!e.stand.isValid()) return;
            Location l = e.stand.getLocation(wakeTmp);
            double dx = l.getX() - ox, dy = l.getY() - oy, dz = l.getZ() - oz;
            if (dx * dx + dy * dy + dz * dz <= r2) wake(e, ticks, now);
        });
    }

    private void restoreTicking(StandEntry e) {
        try {
            if (compat.canTickApi) e.stand.setCanTick(true);
            else if (compat.canMoveApi) e.stand.setCanMove(true);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only entries this controller manages are touched; ticking is restored and wakeUntil is left
     * as is.
     */
    public void release(StandEntry e) {
        if (e == null || !e.managed) return;
        restoreTicking(e);
        e.sleeping = false;
        e.managed = false;
        e.stableTicks = 0;
    }

    public void releaseAll() {
        for (StandIndex.WorldIndex wi : index.worlds()) {
            for (StandEntry e : wi.flat) release(e);
        }
    }

    /**
     * Turns ticking back on for every indexed stand that has it off, whoever switched it off, and
     * clears all tracking flags; the count covers only canTick changes, not canMove.
     */
    public int forceUnfreezeAll() {
        int fixed = 0;
        for (StandIndex.WorldIndex wi : index.worlds()) {
            for (StandEntry e : wi.flat) {
                try {
                    if (compat.canTickApi && !e.stand.canTick()) {
                        e.stand.setCanTick(true);
                        fixed++;
                    }
                    if (compat.canMoveApi && !e.stand.canMove()) e.stand.setCanMove(true);
                } catch (Throwable ignored) {
                }
                e.sleeping = false;
                e.managed = false;
                e.foreignFrozen = false;
                e.stableTicks = 0;
            }
        }
        return fixed;
    }
}
