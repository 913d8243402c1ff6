// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
