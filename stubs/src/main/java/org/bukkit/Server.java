// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    List<World> getWorlds();

    Collection<? extends Player> getOnlinePlayers();

    BukkitScheduler getScheduler();

    /** Index 0 is the recent tick rate, at most 20. */
    double[] getTPS();

    File getWorldContainer();

    /** The command that plugin.yml declares under this name, or null. */
    PluginCommand getPluginCommand(String name);
}
