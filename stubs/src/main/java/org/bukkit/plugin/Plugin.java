// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    void onEnable();

    void onDisable();
}
