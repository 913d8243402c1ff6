// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);
}
