// Stand-in for a Paper server's chunk: a 16 by 16 column of a world.
package standin;

import org.bukkit.World;
import org.bukkit.entity.Entity;

record HostChunk(HostWorld world, int x, int z) implements org.bukkit.Chunk {
    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Entity[] getEntities() {
        return world.stands.stream()
                .filter(s -> (int) Math.floor(s.x) >> 4 == x && (int) Math.floor(s.z) >> 4 == z)
                .toArray(Entity[]::new);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }
}
