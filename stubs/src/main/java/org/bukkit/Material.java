// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit;

public enum Material {
    AIR, STONE, DIAMOND_HELMET,
    LAVA, WATER, BUBBLE_COLUMN, FIRE, SOUL_FIRE, CAMPFIRE, SOUL_CAMPFIRE,
    MAGMA_BLOCK, POWDER_SNOW, CACTUS, SWEET_BERRY_BUSH, WITHER_ROSE,
    NETHER_PORTAL, END_PORTAL, END_GATEWAY, COBWEB, POINTED_DRIPSTONE,
    SCAFFOLDING, HONEY_BLOCK, SLIME_BLOCK;

    public boolean isAir() {
        return this == AIR;
    }
}
