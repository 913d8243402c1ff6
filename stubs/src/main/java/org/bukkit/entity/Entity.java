// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    /** Fills the given location with this entity's and returns it. */
    Location getLocation(Location into);

    Vector getVelocity();

    boolean isValid();

    boolean isDead();

    void remove();

    /** True when nothing rides this entity. */
    boolean isEmpty();

    List<Entity> getPassengers();

    Entity getVehicle();

    int getFireTicks();

    int getFreezeTicks();

    float getFallDistance();

    boolean isInWater();

    boolean isInLava();

    boolean hasGravity();

    boolean isOnGround();

    boolean isGlowing();

    boolean isCustomNameVisible();

    Component customName();

    Set<String> getScoreboardTags();

    boolean addScoreboardTag(String tag);

    BoundingBox getBoundingBox();

    double getHeight();
}
