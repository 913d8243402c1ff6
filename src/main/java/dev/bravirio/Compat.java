package dev.bravirio;

import java.util.EnumSet;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

/**
 * Runtime feature detection. We prefer the Paper ArmorStand tick toggle and fall back to
 * setCanMove/gravity when it is missing. Every path must degrade gracefully; missing an API must
 * never throw.
 */
public final class Compat {

    public final boolean folia;
    public final boolean canTickApi;   // ArmorStand#setCanTick exists
    public final boolean canMoveApi;   // ArmorStand#setCanMove exists
    public final boolean attackCooldownApi; // Player#getAttackCooldown exists

    private final Set<Material> hazards;

    public Compat(Logger log) {
        this.folia = classPresent("io.papermc.paper.threadedregions.RegionizedServer");
        // Each API is probed by reflection once at construction, so a method missing on an older
        // server reads as false here and never fails later at a call site.
        this.canTickApi = methodPresent(ArmorStand.class, "setCanTick", boolean.class);
        this.canMoveApi = methodPresent(ArmorStand.class, "setCanMove", boolean.class);
        this.attackCooldownApi = methodPresent(Player.class, "getAttackCooldown");
        this.hazards = buildHazards();

        if (!canTickApi) {
            log.warning("ArmorStand#setCanTick is missing on this server; tick sleeping falls back"
                + " to setCanMove/gravity, which is considerably weaker.");
        }
    }

    private static Set<Material> buildHazards() {
        // An EnumSet keeps the lookup in isHazard cheap.
        Set<Material> s = EnumSet.noneOf(Material.class);
        String[] names = {
            "LAVA", "WATER", "BUBBLE_COLUMN", "FIRE", "SOUL_FIRE", "CAMPFIRE", "SOUL_CAMPFIRE",
            "MAGMA_BLOCK", "POWDER_SNOW", "CACTUS", "SWEET_BERRY_BUSH", "WITHER_ROSE",
            "NETHER_PORTAL", "END_PORTAL", "END_GATEWAY", "COBWEB", "POINTED_DRIPSTONE",
            "SCAFFOLDING", "HONEY_BLOCK", "SLIME_BLOCK"
        };
        for (String n : names) {
            try {
                // valueOf throws for names this server version does not define, so the set holds
                // only the materials that exist here.
                s.add(Material.valueOf(n));
            } catch (IllegalArgumentException ignored) {
                // Material does not exist on this version; skip it.
            }
        }
        return s;
    }

    /** True if the block cell would harm or hold an entity. Liquids and the listed hazards. */
    public boolean isHazard(Block b) {
        // Any liquid counts even if its material is not in the list.
        return b.isLiquid() || hazards.contains(b.getType());
    }

    /**
     * Catching Throwable treats any failure to load the class, linkage errors included, as absent,
     * so detection never throws.
     */
    private static boolean classPresent(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * getMethod sees only public methods. Any failure counts as a missing API rather than an
     * error.
     */
    private static boolean methodPresent(Class<?> owner, String name, Class<?>... params) {
        try {
            owner.getMethod(name, params);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
