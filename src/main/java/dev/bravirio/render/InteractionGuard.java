/*
 * Detects when a player aims at an armor stand that is hidden from them, and reveals it, pinned
 * until now + pinTicks. tick runs a periodic aim check per player, throttled by guardInterval.
 * handleSwing and handleUse react to a swing or use the client did not already resolve against a
 * stand. They require a clear line of sight before revealing, and a swing also applies a computed
 * attack to the stand. raycastHidden is the shared search: it gathers nearby indexed stands,
 * filters them by hidden set, validity, distance and view cone, then keeps the nearest
 * bounding-box hit. reveals and restoredHits count the outcomes.
 */
package dev.bravirio.render;

import dev.bravirio.Compat;
import dev.bravirio.Config;
import dev.bravirio.index.StandEntry;
import dev.bravirio.index.StandIndex;

import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class InteractionGuard {
    private static final double PICK_INFLATE = 0.1;

    private final RenderBudget budget;
    private final StandIndex index;
    private final Compat compat;
    /**
     * Scratch location reused by raycastHidden for every candidate, so calls must not run
     * concurrently.
     */
    private final Location standLoc = new Location(null, 0, 0, 0);
    private Config cfg;
    private long reveals;
    private long restoredHits;

    public InteractionGuard(RenderBudget budget, StandIndex index, Compat compat, Config cfg) {
        this.budget = budget;
        this.index = index;
        this.compat = compat;
        this.cfg = cfg;
    }

    /**
     * Later calls read the new config; counters and player views are left untouched.
     */
    public void setConfig(Config cfg) {
        this.cfg = cfg;
    }

    public long reveals() {
        return reveals;
    }

    public long restoredHits() {
        return restoredHits;
    }

    public void tick(long now, Iterable<? extends Player> players) {
        if (!cfg.guardEnabled) return;
        for (Player p : players) {
            PlayerView v = budget.view(p);
            if (v == null) continue;
            // Pins expire on every tick, even when nothing is hidden or the guard interval has not
            // elapsed.
            budget.expirePins(v, now);
            if (v.hidden.isEmpty() || now < v.nextGuard) continue;
            // With guardInterval 4 and now 100, this player's next aim check is at tick 104.
            v.nextGuard = now + cfg.guardInterval;
            StandEntry hit = raycastHidden(v, p, cfg.reach, null);
            if (hit != null) {
                budget.reveal(v, hit, now + cfg.pinTicks);
                reveals++;
            }
        }
    }

    /**
     * Records when the client itself sent an interaction, which lets swing and use handling skip
     * cases the client already resolved.
     */
    public void noteClientInteract(Player p, long now) {
        PlayerView v = budget.view(p);
        if (v != null) v.clientInteractTick = now;
    }

    public boolean handleSwing(Player p, long now) {
        // Restoring hits needs both the guard and restoreHits turned on; use handling needs only
        // the guard.
        if (!cfg.guardEnabled || !cfg.restoreHits) return false;
        if (p.getGameMode() == GameMode.SPECTATOR) return false;
        PlayerView v = budget.view(p);
        if (v == null || v.hidden.isEmpty()) return false;
        // A client interaction this tick or last tick means the stand was already targeted. With
        // clientInteractTick 50 and now 51 the gap is 1, so this returns false.
        if (now - v.clientInteractTick <= 1) return false;
        // A one-element array receives the hit distance from raycastHidden.
        double[] dist = new double[1];
        StandEntry hit = raycastHidden(v, p, cfg.reach, dist);
        if (hit == null) return false;
        Location eye = p.getEyeLocation();
        // Blocks are traced only up to the stand hit, ignoring fluids and passable blocks, so any
        // block hit means the stand lies behind something solid.
        RayTraceResult blocked = p.getWorld().rayTraceBlocks(eye, eye.getDirection(), dist[0], FluidCollisionMode.NEVER, true);
        if (blocked != null) return false;
        budget.reveal(v, hit, now + cfg.pinTicks);
        // Returns true only after a hidden stand was revealed and struck.
        applyVanillaAttack(p, hit.stand);
        restoredHits++;
        return true;
    }

    public boolean handleUse(Player p, long now) {
        if (!cfg.guardEnabled) return false;
        if (p.getGameMode() == GameMode.SPECTATOR) return false;
        PlayerView v = budget.view(p);
        if (v == null || v.hidden.isEmpty()) return false;
        if (now - v.clientInteractTick <= 1) return false;
        double[] dist = new double[1];
        StandEntry hit = raycastHidden(v, p, cfg.reach, dist);
        if (hit == null) return false;
        Location eye = p.getEyeLocation();
        RayTraceResult blocked = p.getWorld().rayTraceBlocks(eye, eye.getDirection(), dist[0], FluidCollisionMode.NEVER, true);
        if (blocked != null) return false;
        budget.reveal(v, hit, now + cfg.pinTicks);
        // Use reveals the stand but deals no damage, so it counts as a reveal rather than a
        // restored hit.
        reveals++;
        return true;
    }

    private void applyVanillaAttack(Player p, ArmorStand s) {
        // Without an attack damage attribute the base damage falls back to 1.0.
        double base = 1.0;
        AttributeInstance attack = p.getAttribute(Attribute.ATTACK_DAMAGE);
        if (attack != null) base = attack.getValue();
        float charge = 1f;
        // The cooldown is read only when Compat reports the API, and any failure is treated as
        // full charge.
        if (compat.attackCooldownApi) {
            try {
                charge = p.getAttackCooldown();
            } catch (Throwable ignored) {
                charge = 1f;
            }
        }
        // Damage scales with charge squared: base 1.0 at charge 0.5 gives 1.0 * (0.2 + 0.25 * 0.8)
        // = 0.4, and full charge gives 1.0.
        double damage = base * (0.2 + charge * charge * 0.8);
        // Critical needs near-full charge while falling, airborne, not sprinting, not in water and
        // not riding; base 7 at full charge becomes 10.5.
        boolean crit = charge > 0.9f && p.getFallDistance() > 0f && !p.isOnGround()
                && !p.isSprinting() && !p.isInWater() && p.getVehicle() == null;
        if (crit) damage *= 1.5;
        s.damage(damage, p);
        // The cooldown reset is attempted, and any failure is silently skipped.
        try {
            p.resetCooldown();
        } catch (Throwable ignored) {
        }
    }

    private StandEntry raycastHidden(PlayerView v, Player p, double reach, double[] outDist) {
        StandIndex.WorldIndex wi = index.world(p.getWorld());
        if (wi == null || wi.flat.isEmpty()) return null;
        Location eye = p.getEyeLocation();
        Vector start = eye.toVector();
        Vector dir = eye.getDirection();
        final double ox = start.getX(), oy = start.getY(), oz = start.getZ();
        final double dx0 = dir.getX(), dy0 = dir.getY(), dz0 = dir.getZ();
        // Stands are gathered one block beyond reach, because a stand's centre can be out of reach
        // while its box is not.
        final double gather = reach + 1.0;
        final double gather2 = gather * gather;
        final StandEntry[] best = new StandEntry[1];
        // The box trace is capped at reach, and the cap shrinks to each nearer hit, so only a
        // closer stand replaces the best one.
        final double[] bestDist = {reach};
        // A reach of 4.5 gives gather 5.5 and ceil(5.5 / 16) = 1, so the 3x3 chunks around the eye
        // are scanned.
        int chunkRadius = (int) Math.ceil(gather / 16.0);
        index.forEachNearChunk(wi, eye.getBlockX() >> 4, eye.getBlockZ() >> 4, chunkRadius, e -> {
            if (!v.hidden.contains(e)) return;
            ArmorStand s = e.stand;
            if (!s.isValid()) return;
            if (s.isMarker()) return;
            s.getLocation(standLoc);
            double cx = standLoc.getX() - ox;
            // The distance and cone tests aim at the stand's vertical middle, not at its feet.
            double cy = standLoc.getY() + s.getHeight() * 0.5 - oy;
            double cz = standLoc.getZ() - oz;
            double len2 = cx * cx + cy * cy + cz * cz;
            if (len2 > gather2) return;
            double len = Math.sqrt(len2);
            // When the centre is practically at the eye the direction is undefined, so the cone
            // test is skipped rather than divided by about zero.
            if (len > 1.0e-4) {
                // getDirection gives a unit vector, so dot is the cosine of the angle to the
                // centre; a coneCos of 0.5 keeps stands within 60 degrees.
                double dot = (cx * dx0 + cy * dy0 + cz * dz0) / len;
                if (dot < cfg.coneCos) return;
            }
            // Each side of the box grows by 0.1 so that thin parts of the stand are easier to hit.
            BoundingBox box = s.getBoundingBox().expand(PICK_INFLATE);
            RayTraceResult r = box.rayTrace(start, dir, bestDist[0]);
            if (r == null) return;
            double d = r.getHitPosition().distance(start);
            if (d < bestDist[0]) {
                bestDist[0] = d;
                best[0] = e;
            }
        });
        // outDist is written only on a hit, and only when the caller asked for it.
        if (best[0] != null && outDist != null) outDist[0] = bestDist[0];
        return best[0];
    }
}
