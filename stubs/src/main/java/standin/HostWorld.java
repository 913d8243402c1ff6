// Stand-in for a Paper server's world: flat stone below y 64 and air above, held in memory.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** Every chunk is loaded unless the host unloads it; blocks the host sets replace the flat ones. */
public final class HostWorld implements World {
    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Set<List<Integer>> unloaded = new HashSet<>();
    final List<HostArmorStand> stands = new ArrayList<>();

    HostWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    /** The valid entities of the class; a stand whose valid field the host cleared is gone. */
    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        // Only spawned armor stands are searched, so players in this world are never returned,
        // unlike Paper.
        return stands.stream().filter(s -> s.valid && cls.isInstance(s)).map(cls::cast).toList();
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        return !unloaded.contains(List.of(x, z));
    }

    public void unloadChunk(int x, int z) {
        if (unloaded.add(List.of(x, z))) {
            Bukkit.getServer().getPluginManager().callEvent(new ChunkUnloadEvent(new HostChunk(this, x, z)));
        }
    }

    public void loadChunk(int x, int z) {
        if (unloaded.remove(List.of(x, z))) {
            Bukkit.getServer().getPluginManager().callEvent(new ChunkLoadEvent(new HostChunk(this, x, z)));
        }
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new HostBlock(this, x, y, z);
    }

    Material typeAt(int x, int y, int z) {
        Material set = blocks.get(List.of(x, y, z));
        if (set != null) {
            return set;
        }
        return y >= getMinHeight() && y < 64 ? Material.STONE : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    /** Walks the ray cell by cell and stops at the first block that counts as a hit. */
    @Override
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance,
            FluidCollisionMode fluids, boolean ignorePassable) {
        double[] o = {start.getX(), start.getY(), start.getZ()};
        double[] d = {direction.getX(), direction.getY(), direction.getZ()};
        double len = Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
        int[] cell = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int i = 0; i < 3; i++) {
            d[i] /= len;
            cell[i] = (int) Math.floor(o[i]);
            delta[i] = Math.abs(1 / d[i]);
            next[i] = d[i] == 0 ? Double.POSITIVE_INFINITY
                    : (d[i] > 0 ? cell[i] + 1 - o[i] : o[i] - cell[i]) * delta[i];
        }
        for (double t = 0; t <= maxDistance; ) {
            Block b = getBlockAt(cell[0], cell[1], cell[2]);
            // A liquid hits under SOURCE_ONLY just as under ALWAYS, because this world has no
            // fluid levels; Paper counts only source blocks there.
            boolean hit = b.isLiquid() ? fluids != FluidCollisionMode.NEVER
                    : ignorePassable ? !b.isPassable() : !b.getType().isAir();
            if (hit) {
                return new RayTraceResult(new Vector(o[0] + d[0] * t, o[1] + d[1] * t, o[2] + d[2] * t));
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += delta[axis];
            cell[axis] += d[axis] > 0 ? 1 : -1;
        }
        return null;
    }

    /** Only armor stands can be spawned; each fires EntityAddToWorldEvent. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> cls) {
        if (cls != ArmorStand.class) {
            throw new IllegalArgumentException("The stand-in server spawns armor stands only");
        }
        HostArmorStand stand = new HostArmorStand(location);
        stands.add(stand);
        Bukkit.getServer().getPluginManager().callEvent(new EntityAddToWorldEvent(stand));
        return cls.cast(stand);
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }
}
