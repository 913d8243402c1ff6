/*
 * Bootstraps an armor stand optimiser: on enable it reads config, probes server features, builds a
 * shared stand index and three subsystems (tick sleeping, render budget, interaction guard),
 * registers listeners and the command, indexes stands already loaded and starts a timer that fires
 * every server tick. Each tick drives the three subsystems in a fixed order, occasionally
 * reconciles the index against the worlds, and folds the elapsed wall time into running metrics.
 * All subsystems read one Config object; reload hands each a fresh one and then unwinds whatever
 * the new settings turn off. The accessors expose this state to the listeners and the command.
 */
package dev.bravirio;

import dev.bravirio.cmd.BraviRioCommand;
import dev.bravirio.index.StandEntry;
import dev.bravirio.index.StandIndex;
import dev.bravirio.listen.GuardListener;
import dev.bravirio.listen.IndexListener;
import dev.bravirio.listen.WakeListener;
import dev.bravirio.render.InteractionGuard;
import dev.bravirio.render.RenderBudget;
import dev.bravirio.tick.TickController;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class BraviRioPlugin extends JavaPlugin {

    /**
     * Replaced as a whole on reload, never edited in place here, so every subsystem must be handed
     * the new instance through setConfig.
     */
    private Config config;
    private Compat compat;
    private StandIndex index;
    private TickController ticks;
    private RenderBudget render;
    private InteractionGuard guard;
    private BukkitTask task;
    /**
     * Plugin-local tick counter starting at zero; runTick increments it before use, so the first
     * pass sees 1, and now() reports it.
     */
    private long tick;

    // wall-time metrics
    private double avgNanos;
    /**
     * Only resetMetrics clears the peak; otherwise it keeps the largest single runTick duration
     * seen.
     */
    private long peakNanos;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        config = Config.from(getConfig());
        compat = new Compat(getLogger());

        if (compat.folia) {
            getLogger().severe("Folia detected. This plugin walks entities and players across regions"
                + " from a single scheduler, which is not safe under regionised threading, so it is"
                + " disabling itself rather than risking your server.");
            getServer().getPluginManager().disablePlugin(this);
            // Returning here leaves every subsystem field null, which is why onDisable null-checks
            // each one.
            return;
        }

        // Construction order matters: the guard takes render and index, and both controllers take
        // the index, so those must exist first.
        index = new StandIndex(config);
        ticks = new TickController(index, compat, config);
        render = new RenderBudget(this, index, config);
        guard = new InteractionGuard(render, index, compat, config);

        // Dropping tick-frozen stands must also drop any stale render cache entry for them.
        ticks.onDrop(render::forget);

        getServer().getPluginManager().registerEvents(new IndexListener(this), this);
        getServer().getPluginManager().registerEvents(new WakeListener(this), this);
        getServer().getPluginManager().registerEvents(new GuardListener(this), this);

        PluginCommand cmd = getCommand("armorstandopt");
        if (cmd != null) {
            BraviRioCommand handler = new BraviRioCommand(this);
            cmd.setExecutor(handler);
            cmd.setTabCompleter(handler);
        }

        // Stands and players present before the listeners were registered produce no further load
        // or join events, so they are picked up here directly.
        for (World w : Bukkit.getWorlds()) {
            indexWorld(w);
        }
        for (Player p : Bukkit.getOnlinePlayers()) {
            render.addPlayer(p, 0L);
        }

        // Delay and period of one tick, so runTick starts on the next server tick and then runs
        // every tick on the main thread.
        task = Bukkit.getScheduler().runTaskTimer(this, this::runTick, 1L, 1L);

        getLogger().info("Enabled. Indexed " + index.total() + " armor stand(s) across "
            + Bukkit.getWorlds().size() + " world(s).");
        if (!config.tickEnabled) {
            getLogger().info("Tick sleeping is disabled in config.");
        }
        if (!config.renderEnabled) {
            getLogger().info("Render budget is disabled in config.");
        }
    }

    @Override
    public void onDisable() {
        if (task != null) {
            task.cancel();
        }
        if (render != null) {
            render.restoreAll();
        }
        if (ticks != null) {
            ticks.releaseAll();
        }
        if (index != null) {
            index.clear();
        }
    }

    private void runTick() {
        long t0 = System.nanoTime();
        tick++;

        // Tick sleeping runs before the render budget, and the guard runs last on the same tick
        // number.
        ticks.tick(tick);
        render.tick(tick);
        guard.tick(tick, Bukkit.getOnlinePlayers());

        // A zero or negative interval skips reconcile entirely; with 1200 it runs on ticks 1200,
        // 2400 and so on.
        if (config.reconcileInterval > 0 && tick % config.reconcileInterval == 0) {
            reconcile();
        }

        long dt = System.nanoTime() - t0;
        // Exponential moving average seeded by the first sample; with avg 1,000,000 ns and dt
        // 2,000,000 ns the new avg is 980,000 + 40,000 = 1,020,000 ns.
        avgNanos = (avgNanos == 0) ? dt : avgNanos * 0.98 + dt * 0.02;
        if (dt > peakNanos) {
            peakNanos = dt;
        }
    }

    /** Slow safety net that drops dead/invalid entries and indexes any stands missed. */
    private void reconcile() {
        // Invalid entries are gathered first so that removal does not modify wi.flat while it is
        // being iterated.
        List<StandEntry> stale = new ArrayList<>();
        for (StandIndex.WorldIndex wi : index.worlds()) {
            for (StandEntry e : wi.flat) {
                if (!e.stand.isValid()) {
                    stale.add(e);
                }
            }
        }
        for (StandEntry e : stale) {
            // The render cache entry is dropped before the index entry is removed.
            render.forget(e);
            index.removeAnywhere(e.id);
        }
        for (World w : Bukkit.getWorlds()) {
            indexWorld(w);
        }
    }

    public void indexWorld(World w) {
        if (!index.worldEnabled(w)) {
            return;
        }
        for (ArmorStand s : w.getEntitiesByClass(ArmorStand.class)) {
            index.add(s);
        }
    }

    /** Re-read config and push it to every subsystem, then unwind what it now forbids. */
    public void reload() {
        // reloadConfig re-reads the file from disk; without it getConfig would return the cached
        // copy.
        reloadConfig();
        config = Config.from(getConfig());
        index.setConfig(config);
        ticks.setConfig(config);
        render.setConfig(config);
        guard.setConfig(config);
        applyConfigChange();
    }

    /** Unwind anything a new config now forbids. Run after any config mutation. */
    public void applyConfigChange() {
        if (!config.tickEnabled) {
            ticks.releaseAll();
        }
        if (!config.renderEnabled) {
            render.restoreAll();
        }
    }

    /** Undo everything OPT has done, live, without disabling the plugin. */
    public void restoreEverything() {
        render.restoreAll();
        ticks.releaseAll();
    }

    /** Restore ALL tick-sleep entities regardless of stored state. Panic button for tick sleeping. */
    public int forceUnfreeze() {
        // Unlike restoreEverything, this returns the count reported by forceUnfreezeAll.
        render.restoreAll();
        return ticks.forceUnfreezeAll();
    }

    public void resetMetrics() {
        avgNanos = 0;
        peakNanos = 0;
    }

    public Config config() {
        return config;
    }

    public Compat compat() {
        return compat;
    }

    public StandIndex index() {
        return index;
    }

    public TickController ticks() {
        return ticks;
    }

    public RenderBudget render() {
        return render;
    }

    public InteractionGuard guard() {
        return guard;
    }

    public long now() {
        return tick;
    }

    public double avgMillis() {
        // Nanoseconds to milliseconds, e.g. 1,020,000 ns gives 1.02 ms.
        return avgNanos / 1e6;
    }

    public double peakMillis() {
        return peakNanos / 1e6;
    }
}
