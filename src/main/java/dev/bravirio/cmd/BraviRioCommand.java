/*
 * Dispatches the /aso subcommands to private handlers and answers with coloured Adventure
 * components. onCommand lowercases the first argument, treats no argument as status and any
 * unknown word as help, and returns true on every path, so Bukkit never prints its own usage text.
 * Status only reads counters from the plugin's index, tick controller, render and guard services,
 * while profile and reload change the config first and then report. Spawn starts a repeating task
 * that creates stands in batches and tags each one, and clear removes stands carrying that same
 * tag in every world. Tab completion filters fixed option lists by prefix.
 */
package dev.bravirio.cmd;

import dev.bravirio.Config;
import dev.bravirio.BraviRioPlugin;
import dev.bravirio.index.StandIndex;
import dev.bravirio.tick.TickController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * {@code /aso ...}. Everything here runs on the main thread (it is an
 * ordinary Bukkit command), which is also the only thread allowed to touch
 * entities, including the benchmark spawner.
 */
public final class BraviRioCommand implements CommandExecutor, TabCompleter {

    /**
     * Order here is the order offered by tab completion for the first argument.
     */
    private static final List<String> SUBS = List.of(
            "status", "reload", "profile", "restore", "advise", "spawn", "clear", "help");
    private static final List<String> PROFILES = List.of("max", "balanced", "safe", "off");
    /**
     * This tag is the only link between spawn and clear: clear removes only stands that carry it,
     * so changing the value leaves stands spawned under the old tag behind.
     */
    private static final String BENCH_TAG = "asopt_bench";
    /**
     * With the default count of 5000 this finishes in 20 ticks.
     */
    private static final int SPAWN_PER_TICK = 250;

    private final BraviRioPlugin plugin;

    public BraviRioCommand(BraviRioPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Locale.ROOT keeps the match independent of the server's default locale, for example a
        // Turkish locale changing how "I" lowercases.
        String sub = args.length == 0 ? "status" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "status" -> status(sender);
            case "reload" -> {
                // The status report after the reload shows the values that were just read.
                plugin.reload();
                ok(sender, "Reloaded config.yml.");
                status(sender);
            }
            case "profile" -> profile(sender, args);
            case "restore" -> {
                // With the optional "all": also unfreeze stands the plugin did
                // not freeze itself.
                if (args.length > 1 && args[1].equalsIgnoreCase("all")) {
                    int fixed = plugin.forceUnfreeze();
                    ok(sender, "Force-enabled ticking on " + fixed
                            + " armor stand(s), including any left frozen by an unclean shutdown.");
                    // Checked after the forced unfreeze, because with the tick optimizer enabled
                    // the unfrozen stands are eligible to be put back to sleep.
                    if (plugin.config().tickEnabled) {
                        sender.sendMessage(note("The optimizer is still enabled, so eligible stands "
                                + "will go back to sleep within a second. Run /aso profile off first "
                                + "if you need them to stay awake."));
                    }
                } else {
                    plugin.restoreEverything();
                    ok(sender, "Restored ticking and visibility on every managed armor stand. "
                            + "Use /aso restore all to also unfreeze stands we do not manage.");
                }
            }
            case "advise" -> advise(sender);
            case "spawn" -> spawn(sender, args);
            case "clear" -> clear(sender);
            default -> help(sender);
        }
        return true;
    }

    // ------------------------------------------------------------------ status

    private void status(CommandSender s) {
        Config c = plugin.config();
        StandIndex idx = plugin.index();
        int total = idx.total();
        int sleeping = idx.sleeping();
        // Derived rather than counted: for example total 10 and sleeping 3 gives awake 7.
        int awake = total - sleeping;

        s.sendMessage(header("ArmorStandOptimizer"));
        s.sendMessage(kv("profile", c.activeProfile
                + (c.tickEnabled ? "" : " (tick off)")
                + (c.renderEnabled ? "" : " (render off)")
                + (c.guardEnabled ? "" : " (guard off)")));
        // Integer division truncates, so 3 of 7 asleep shows 42%. The total > 0 test avoids
        // dividing by zero when no stand is indexed.
        s.sendMessage(kv("stands", total + "  sleeping " + sleeping + "  awake " + awake
                + (total > 0 ? "  (" + (sleeping * 100 / total) + "% asleep)" : "")));
        s.sendMessage(kv("sleep/wake ops", plugin.ticks().sleepOps() + " / " + plugin.ticks().wakeOps()));

        // Why-awake breakdown: the six most common reasons holding stands awake.
        Map<TickController.Reason, Integer> why = plugin.ticks().diagnose(plugin.now());
        // Reasons are sorted by count, largest first. Each is followed by three spaces, and trim
        // removes the trailing ones.
        StringBuilder blockers = new StringBuilder();
        why.entrySet().stream()
                .filter(en -> en.getKey() != TickController.Reason.ASLEEP && en.getValue() > 0)
                .sorted((a, b) -> Integer.compare(b.getValue(), a.getValue()))
                .limit(6)
                .forEach(en -> blockers.append(en.getKey().name().toLowerCase(Locale.ROOT))
                        .append(' ').append(en.getValue()).append("   "));
        // Left out entirely when every indexed stand is asleep or no reason has a non-zero count.
        if (blockers.length() > 0) {
            s.sendMessage(kv("awake because", blockers.toString().trim()));
        }

        s.sendMessage(kv("hidden from clients", String.valueOf(plugin.render().hiddenTotal())));
        s.sendMessage(kv("hide/show packets", plugin.render().hideOps() + " / " + plugin.render().showOps()));
        s.sendMessage(kv("guard reveals / restored hits",
                plugin.guard().reveals() + " / " + plugin.guard().restoredHits()));
        s.sendMessage(kv("plugin cost", String.format("%.3f ms/tick avg, %.3f ms peak",
                plugin.avgMillis(), plugin.peakMillis())));
        // Index 0 of Paper's getTPS array is the shortest (one-minute) average.
        s.sendMessage(kv("server", String.format("%.2f TPS", Bukkit.getTPS()[0])));
        // Only players have a client to hide stands from, so the console does not get this line.
        if (s instanceof Player p) {
            s.sendMessage(kv("hidden from you", String.valueOf(plugin.render().hiddenFor(p))));
        }
        if (!plugin.compat().canTickApi) {
            s.sendMessage(warn("ArmorStand#setCanTick unavailable: running in reduced mode."));
        }
    }

    // --------------------------------------------------------------- profiles

    private void profile(CommandSender s, String[] args) {
        if (args.length < 2) {
            err(s, "Usage: /aso profile <" + String.join("|", PROFILES) + ">");
            return;
        }
        // applyProfile returns false for an unknown name, and then nothing further is applied.
        if (!plugin.config().applyProfile(args[1])) {
            err(s, "Unknown profile. One of: " + String.join(", ", PROFILES));
            return;
        }
        plugin.applyConfigChange();
        ok(s, "Applied profile '" + args[1].toLowerCase(Locale.ROOT)
                + "' in memory. /aso reload returns to config.yml.");
    }

    // ----------------------------------------------------------------- advise

    private void advise(CommandSender s) {
        s.sendMessage(header("Server-side recommendations"));
        // paper-world-defaults.yml lives under config/ at the server root.
        File f = new File(Bukkit.getWorldContainer(), "config/paper-world-defaults.yml");
        if (!f.isFile()) {
            // Fallback resolved against the process working directory, for servers whose world
            // container is not the server root.
            f = new File("config/paper-world-defaults.yml");
        }
        boolean found = f.isFile();
        if (found) {
            YamlConfiguration y = YamlConfiguration.loadConfiguration(f);
            String path = "entities.armor-stands.do-collision-entity-lookups";
            // A missing key defaults to true, so the note suggesting false is shown when the file
            // does not set it.
            boolean lookups = y.getBoolean(path, true);
            s.sendMessage(kv("do-collision-entity-lookups", String.valueOf(lookups)));
            if (lookups) {
                s.sendMessage(note("Setting that to false drops the per-stand entity collision lookup. "
                        + "On current builds that lookup is type-filtered and is only a part of "
                        + "the per-stand cost, so expect a modest gain, not a dramatic one. "
                        + "This plugin already skips it for sleeping stands; the flag also "
                        + "covers stands that are awake."));
            } else {
                s.sendMessage(note("Already off. Nothing more to gain there."));
            }
            s.sendMessage(kv("armor-stands.tick", String.valueOf(
                    y.getBoolean("entities.armor-stands.tick", true))));
            s.sendMessage(note("Leave that one true. Setting it false freezes every stand "
                    + "unconditionally, which does change behaviour; this plugin freezes only "
                    + "stands that are provably idle and wakes them on demand."));
        } else {
            s.sendMessage(note("Could not locate config/paper-world-defaults.yml from here."));
            s.sendMessage(note("Check entities.armor-stands.do-collision-entity-lookups manually; "
                    + "false is a free win alongside this plugin."));
        }
    }

    // ------------------------------------------------------------ benchmarks

    private void spawn(CommandSender s, String[] args) {
        int count;
        try {
            // With no count argument, 5000 is used. A non-numeric count stops here before anything
            // is spawned.
            count = Integer.parseInt(args.length > 1 ? args[1] : "5000");
        } catch (NumberFormatException ex) {
            err(s, "Usage: /aso spawn <count> [radius]");
            return;
        }
        if (count < 1 || count > 100_000) {
            err(s, "Count must be between 1 and 100000.");
            return;
        }
        double radius;
        try {
            // A negative radius parses without error and is clamped to 0 further down, which
            // places every stand at the base X and Z.
            radius = args.length > 2 ? Double.parseDouble(args[2]) : 2.0;
        } catch (NumberFormatException ex) {
            err(s, "Radius must be a number.");
            return;
        }

        // The base is fixed when the command runs, so the stands surround the spot where the
        // player stood then, even if the player moves. The console uses the first world's spawn
        // point.
        Location base = s instanceof Player p ? p.getLocation().clone()
                : Bukkit.getWorlds().get(0).getSpawnLocation().clone();
        World world = base.getWorld();

        ok(s, "Spawning " + count + " armor stands within " + radius
                + " blocks, " + SPAWN_PER_TICK + " per tick.");

        // Spread the spawns over ticks instead of spawning them all at once.
        final double r = Math.max(0.0, radius);
        new BukkitRunnable() {
            // Field of the anonymous runnable, so the count carries over from one tick's run to
            // the next.
            int made = 0;

            @Override
            public void run() {
                ThreadLocalRandom rng = ThreadLocalRandom.current();
                // The final batch takes only what is left: a count of 1100 runs four batches of
                // 250, then one of 100.
                int batch = Math.min(SPAWN_PER_TICK, count - made);
                for (int i = 0; i < batch; i++) {
                    Location at = base.clone().add(
                            rng.nextDouble(-r, r + 1e-9), 0.0, rng.nextDouble(-r, r + 1e-9));
                    ArmorStand stand = world.spawn(at, ArmorStand.class);
                    stand.addScoreboardTag(BENCH_TAG);
                    made++;
                }
                // cancel stops the timer once the target is reached. Without it the task would
                // keep running with empty batches.
                if (made >= count) {
                    ok(s, "Spawned " + made + " benchmark armor stands. "
                            + "Give it a second to settle, then /aso status.");
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    private void clear(CommandSender s) {
        int removed = 0;
        for (World w : Bukkit.getWorlds()) {
            for (ArmorStand stand : w.getEntitiesByClass(ArmorStand.class)) {
                // Stands without the tag are never removed, whatever else they carry.
                if (stand.getScoreboardTags().contains(BENCH_TAG)) {
                    stand.remove();
                    removed++;
                }
            }
        }
        ok(s, "Removed " + removed + " benchmark armor stand(s).");
    }

    private void help(CommandSender s) {
        s.sendMessage(header("ArmorStandOptimizer"));
        s.sendMessage(kv("/aso status", "counts, costs and current profile"));
        s.sendMessage(kv("/aso reload", "re-read config.yml"));
        s.sendMessage(kv("/aso profile <n>", String.join("|", PROFILES) + " (memory only)"));
        s.sendMessage(kv("/aso restore [all]", "undo everything; 'all' also unfreezes foreign stands"));
        s.sendMessage(kv("/aso advise", "check overlapping Paper settings"));
        s.sendMessage(kv("/aso spawn <n> [r]", "benchmark: spawn n stands within r blocks"));
        s.sendMessage(kv("/aso clear", "remove benchmark stands"));
    }

    // ---------------------------------------------------------------- format

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // One argument means the subcommand itself is being typed.
        if (args.length == 1) {
            return prefix(SUBS, args[0]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("profile")) {
            return prefix(PROFILES, args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("restore")) {
            return prefix(List.of("all"), args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("spawn")) {
            return prefix(Arrays.asList("100", "1000", "5000", "10000"), args[1]);
        }
        return List.of();
    }

    /**
     * Only the typed text is lowercased. All option lists here are lowercase, so matching is
     * case-insensitive, and an empty prefix returns every option.
     */
    private static List<String> prefix(List<String> options, String typed) {
        String t = typed.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String o : options) {
            if (o.startsWith(t)) {
                out.add(o);
            }
        }
        return out;
    }

    private static Component header(String text) {
        return Component.text(text, NamedTextColor.AQUA);
    }

    private static Component kv(String key, String value) {
        return Component.text("  " + key + ": ", NamedTextColor.GRAY)
                .append(Component.text(value, NamedTextColor.WHITE));
    }

    private static Component note(String text) {
        return Component.text("  " + text, NamedTextColor.DARK_AQUA);
    }

    private static Component warn(String text) {
        return Component.text("  " + text, NamedTextColor.YELLOW);
    }

    /**
     * Overload that builds the green component. The two-argument form below sends it.
     */
    private static Component ok(String text) {
        return Component.text(text, NamedTextColor.GREEN);
    }

    private static void ok(CommandSender s, String text) {
        s.sendMessage(ok(text));
    }

    private static void err(CommandSender s, String text) {
        s.sendMessage(Component.text(text, NamedTextColor.RED));
    }
}
