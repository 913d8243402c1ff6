// Stand-in for a Paper server's block: a position in a world, whose type the world holds.
package standin;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

record HostBlock(HostWorld world, int x, int y, int z) implements Block {
    private static final Set<Material> LIQUID = EnumSet.of(Material.WATER, Material.LAVA, Material.BUBBLE_COLUMN);
    /** Blocks without a collision box; every other block is a full solid cube here. */
    private static final Set<Material> PASSABLE = EnumSet.of(Material.AIR, Material.WATER, Material.LAVA,
            Material.BUBBLE_COLUMN, Material.FIRE, Material.SOUL_FIRE, Material.SWEET_BERRY_BUSH,
            Material.WITHER_ROSE, Material.NETHER_PORTAL, Material.END_PORTAL, Material.END_GATEWAY,
            Material.COBWEB, Material.POWDER_SNOW);

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Material getType() {
        return world.typeAt(x, y, z);
    }

    @Override
    public boolean isLiquid() {
        return LIQUID.contains(getType());
    }

    @Override
    public boolean isPassable() {
        return PASSABLE.contains(getType());
    }
}
