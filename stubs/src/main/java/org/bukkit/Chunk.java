// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    World getWorld();

    Entity[] getEntities();

    int getX();

    int getZ();
}
