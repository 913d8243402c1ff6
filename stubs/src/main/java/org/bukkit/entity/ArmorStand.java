// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
    boolean canTick();

    void setCanTick(boolean tick);

    boolean canMove();

    void setCanMove(boolean move);

    boolean isMarker();

    boolean isVisible();
}
