// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    String getName();

    UUID getUID();

    <T extends org.bukkit.entity.Entity> Collection<T> getEntitiesByClass(Class<T> cls);

    int getMinHeight();

    int getMaxHeight();

    boolean isChunkLoaded(int x, int z);

    Block getBlockAt(int x, int y, int z);

    /** The first block the ray meets within maxDistance, or null. */
    RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
            FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks);

    <T extends org.bukkit.entity.Entity> T spawn(Location location, Class<T> cls);

    Location getSpawnLocation();
}
