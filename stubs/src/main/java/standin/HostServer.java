// Stand-in for the Paper server: a small in-memory server that loads this plug-in and drives it.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Holds worlds and online players, loads the plug-in that plugin.yml on the class path names,
 * ticks its tasks, fires events to its listeners and runs its commands. It is also the plugin
 * manager. Creating one makes it the server that Bukkit's static calls reach.
 */
public final class HostServer implements Server, PluginManager {
    private final File root;
    private final List<World> worlds = new ArrayList<>();
    private final List<HostPlayer> online = new ArrayList<>();
    private final HostScheduler scheduler = new HostScheduler();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> enabled = new ArrayList<>();
    /** Start times of the last 100 ticks, from which getTPS measures the rate. */
    private final ArrayDeque<Long> tickTimes = new ArrayDeque<>();

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    /** A server rooted at the folder, with the flat world "world". */
    public HostServer(File root) {
        this.root = root;
        worlds.add(new HostWorld("world"));
        Bukkit.setServer(this);
    }

    public HostWorld world() {
        return (HostWorld) worlds.get(0);
    }

    public HostWorld createWorld(String name) {
        HostWorld w = new HostWorld(name);
        worlds.add(w);
        callEvent(new WorldLoadEvent(w));
        return w;
    }

    /** Fires WorldUnloadEvent and drops the world unless a handler cancelled the event. */
    public void unloadWorld(World w) {
        WorldUnloadEvent event = new WorldUnloadEvent(w);
        callEvent(event);
        if (!event.isCancelled()) {
            worlds.remove(w);
        }
    }

    /** Loads the plug-in that plugin.yml on the class path names, registers its commands and enables it. */
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name));
        Map<?, ?> declared = (Map<?, ?>) yml.getOrDefault("commands", Map.of());
        declared.forEach((label, props) -> {
            PluginCommand cmd = new PluginCommand((String) label, plugin);
            commands.put(cmd.getName().toLowerCase(Locale.ROOT), cmd);
            Object aliases = props instanceof Map<?, ?> p ? p.get("aliases") : null;
            for (Object alias : aliases instanceof List<?> l ? l : aliases == null ? List.of() : List.of(aliases)) {
                commands.put(alias.toString().toLowerCase(Locale.ROOT), cmd);
            }
        });
        enabled.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables every enabled plug-in, as a server does when it stops. */
    public void shutdown() {
        for (JavaPlugin p : new ArrayList<>(enabled)) {
            disablePlugin(p);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!enabled.remove(plugin)) {
            return;
        }
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
        commands.values().removeIf(c -> c.getPlugin() == plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, m, info));
            }
        }
        // The sort is stable, so handlers of one priority keep the order they registered in.
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /** Calls each handler whose parameter accepts the event, LOWEST first and MONITOR last. */
    @Override
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)
                    || h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method().invoke(h.listener(), event);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName()
                        + " to " + h.plugin().getName(), ex);
            }
        }
    }

    /** Runs one server tick: every scheduler task that is due. */
    public void tick() {
        tickTimes.addLast(System.nanoTime());
        if (tickTimes.size() > 100) {
            tickTimes.removeFirst();
        }
        scheduler.tick();
    }

    /** Runs a command line ("aso status", a leading slash optional); false when no command has its name. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split(" ");
        PluginCommand cmd = getPluginCommand(words[0]);
        return cmd != null
                && cmd.getExecutor().onCommand(sender, cmd, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of the last word of a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand cmd = getPluginCommand(words[0]);
        return cmd == null || cmd.getTabCompleter() == null ? List.of()
                : cmd.getTabCompleter().onTabComplete(sender, cmd, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A player comes online in the first world, at its spawn. */
    public HostPlayer join(String name) {
        HostPlayer p = new HostPlayer(name, world().getSpawnLocation());
        p.online = true;
        online.add(p);
        callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(HostPlayer p) {
        callEvent(new PlayerQuitEvent(p));
        online.remove(p);
        p.online = false;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public List<World> getWorlds() {
        return worlds;
    }

    @Override
    public Collection<HostPlayer> getOnlinePlayers() {
        return online;
    }

    @Override
    public HostScheduler getScheduler() {
        return scheduler;
    }

    /** Ticks per second over the last ticks that ran, at most 20; 20 before two ticks have run. */
    @Override
    public double[] getTPS() {
        double tps = 20.0;
        if (tickTimes.size() > 1) {
            double seconds = (tickTimes.getLast() - tickTimes.getFirst()) / 1e9;
            tps = Math.min(20.0, (tickTimes.size() - 1) / seconds);
        }
        return new double[] {tps, tps, tps};
    }

    @Override
    public File getWorldContainer() {
        return root;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }
}
