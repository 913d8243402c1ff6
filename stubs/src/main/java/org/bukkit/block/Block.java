// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    World getWorld();

    int getX();

    int getY();

    int getZ();

    Material getType();

    boolean isLiquid();

    /** True when an entity can move through the block. */
    boolean isPassable();
}
