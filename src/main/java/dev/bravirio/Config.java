/*
 * Typed settings for the plugin: public mutable fields carry defaults, from reads config.yml keys
 * over them and clamps most numbers into fixed ranges, and derive caches the squared scan radius
 * and the cosine of the guard cone. applyProfile overlays a named preset on the same object and
 * then rederives. Any code that edits fields directly must call derive afterwards, or the cached
 * values go stale. A reload builds a new instance, so a profile applied earlier does not carry
 * over.
 */
package dev.bravirio;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

/** Typed view of config.yml plus the active rendering profile. Built once on load/reload. */
public final class Config {

    // --- global ---
    public Set<String> disabledWorlds = new HashSet<>();
    /**
     * When the ignore-tags list is empty or absent, from fills this with the single tag
     * asopt_ignore.
     */
    public Set<String> ignoreTags = new HashSet<>();
    public int reconcileInterval = 1200;
    public boolean debug = false;

    // --- tick sleeping ---
    public boolean tickEnabled = true;
    public int scanShards = 2;
    public int settleTicks = 20;
    public int wakeTicks = 60;
    public int damageWakeTicks = 60;
    public int supportAuditInterval = 100;
    /** Ticks between re-checks of sleeping stands. */
    public int sleepRecheckTicks = 10;
    public int maxSleepsPerTick = 400;

    // --- render budget ---
    public boolean renderEnabled = true;
    public int activationThreshold = 400;
    public int maxVisible = 220;
    public double scanRadius = 64.0;
    public int renderInterval = 10;
    public int maxChangesPerTick = 160;
    public double hysteresis = 1.15;
    public double hardProtectRadius = 0.0;
    public boolean keepNamed = true;
    public boolean keepGlowing = true;
    public boolean cullInvisibleMarkers = true;

    // --- interaction guard ---
    public boolean guardEnabled = true;
    public int guardInterval = 2;
    public double reach = 5.0;
    public int pinTicks = 60;
    public double coneDegrees = 30.0;
    public boolean restoreHits = true;

    // cached derived values
    public double scanRadiusSq = scanRadius * scanRadius;
    public double coneCos = Math.cos(Math.toRadians(coneDegrees));

    /**
     * Stays "config" until applyProfile accepts a name.
     */
    public String activeProfile = "config";

    public static Config from(FileConfiguration c) {
        Config k = new Config();

        for (String w : c.getStringList("disabled-worlds")) {
            // World names are lowercased, so any lookup against this set has to lowercase too.
            k.disabledWorlds.add(w.toLowerCase(Locale.ROOT));
        }
        List<String> tags = c.getStringList("ignore-tags");
        if (tags.isEmpty()) {
            k.ignoreTags.add("asopt_ignore");
        } else {
            // A configured list replaces the default tag entirely, and tags are kept with their
            // original case, unlike world names.
            k.ignoreTags.addAll(tags);
        }
        // Not clamped. Zero or a negative value turns off the periodic reconcile in
        // BraviRioPlugin.
        k.reconcileInterval = c.getInt("reconcile-interval", k.reconcileInterval);
        k.debug = c.getBoolean("debug", false);

        k.tickEnabled = c.getBoolean("tick.enabled", true);
        k.scanShards = clamp(c.getInt("tick.scan-shards", k.scanShards), 1, 40);
        k.settleTicks = clamp(c.getInt("tick.settle-ticks", k.settleTicks), 1, 600);
        k.wakeTicks = clamp(c.getInt("tick.wake-ticks", k.wakeTicks), 1, 6000);
        // Damage wakes are floored at 25 ticks, higher than the one-tick floor used for ordinary
        // wakes.
        k.damageWakeTicks = clamp(c.getInt("tick.damage-wake-ticks", k.damageWakeTicks), 25, 6000);
        k.supportAuditInterval = clamp(c.getInt("tick.support-audit-interval", k.supportAuditInterval), 20, 6000);
        k.sleepRecheckTicks = clamp(c.getInt("tick.sleep-recheck-ticks", k.sleepRecheckTicks), 1, 200);
        k.maxSleepsPerTick = clamp(c.getInt("tick.max-sleeps-per-tick", k.maxSleepsPerTick), 1, 20000);

        k.renderEnabled = c.getBoolean("render.enabled", true);
        // Only floored: activationThreshold at 0 and maxVisible at 1, with no upper limit.
        k.activationThreshold = Math.max(0, c.getInt("render.activation-threshold", k.activationThreshold));
        k.maxVisible = Math.max(1, c.getInt("render.max-visible", k.maxVisible));
        // An out-of-range radius is pulled in, e.g. 300 becomes 256, which derive squares to
        // 65536.
        k.scanRadius = clamp(c.getDouble("render.scan-radius", k.scanRadius), 8.0, 256.0);
        k.renderInterval = clamp(c.getInt("render.interval", k.renderInterval), 1, 200);
        k.maxChangesPerTick = clamp(c.getInt("render.max-changes-per-tick", k.maxChangesPerTick), 1, 20000);
        k.hysteresis = clamp(c.getDouble("render.hysteresis", k.hysteresis), 1.0, 4.0);
        k.hardProtectRadius = clamp(c.getDouble("render.hard-protect-radius", k.hardProtectRadius), 0.0, 64.0);
        k.keepNamed = c.getBoolean("render.keep-named", true);
        k.keepGlowing = c.getBoolean("render.keep-glowing", true);
        k.cullInvisibleMarkers = c.getBoolean("render.cull-invisible-markers", true);

        k.guardEnabled = c.getBoolean("guard.enabled", true);
        k.guardInterval = clamp(c.getInt("guard.interval", k.guardInterval), 1, 20);
        k.reach = clamp(c.getDouble("guard.reach", k.reach), 3.0, 8.0);
        k.pinTicks = clamp(c.getInt("guard.pin-ticks", k.pinTicks), 5, 600);
        // The 5..89 degree range keeps coneCos positive, from about 0.996 down to about 0.017.
        k.coneDegrees = clamp(c.getDouble("guard.cone-degrees", k.coneDegrees), 5.0, 89.0);
        k.restoreHits = c.getBoolean("guard.restore-hits", true);

        // Run last so the cached values reflect the clamped radius and cone.
        k.derive();
        return k;
    }

    /** Recompute derived fields after any mutation. */
    public void derive() {
        scanRadiusSq = scanRadius * scanRadius;
        coneCos = Math.cos(Math.toRadians(coneDegrees));
    }

    /** Apply a named intensity preset over the base config without rewriting config.yml. */
    public boolean applyProfile(String name) {
        switch (name.toLowerCase(Locale.ROOT)) {
            case "max" -> {
                tickEnabled = true;
                renderEnabled = true;
                guardEnabled = true;
                activationThreshold = 120;
                maxVisible = 120;
                hardProtectRadius = 0.0;
                cullInvisibleMarkers = true;
                settleTicks = 10;
            }
            case "balanced" -> {
                tickEnabled = true;
                renderEnabled = true;
                guardEnabled = true;
                activationThreshold = 400;
                maxVisible = 220;
                hardProtectRadius = 0.0;
                cullInvisibleMarkers = true;
                settleTicks = 20;
            }
            case "safe" -> {
                tickEnabled = true;
                renderEnabled = true;
                guardEnabled = true;
                // Integer.MAX_VALUE thresholds mean the visible-count limits here can never be
                // reached.
                activationThreshold = Integer.MAX_VALUE;
                maxVisible = Integer.MAX_VALUE;
                hardProtectRadius = 6.0;
                cullInvisibleMarkers = true;
                settleTicks = 20;
            }
            case "off" -> {
                // The off preset only flips the three switches and leaves the numeric settings as
                // they were.
                tickEnabled = false;
                renderEnabled = false;
                guardEnabled = false;
            }
            default -> {
                // An unknown name changes no field and leaves activeProfile as it was.
                return false;
            }
        }
        // The lowercased name is stored, so "MAX" and "max" record the same profile.
        activeProfile = name.toLowerCase(Locale.ROOT);
        derive();
        return true;
    }

    /**
     * Bounds a value into lo..hi, e.g. clamp(0, 1, 40) gives 1 and clamp(50, 1, 40) gives 40.
     */
    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }
    private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
}
