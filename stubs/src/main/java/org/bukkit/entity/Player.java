// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.plugin.Plugin;

public interface Player extends LivingEntity {
    boolean isOnline();

    GameMode getGameMode();

    void hideEntity(Plugin plugin, Entity entity);

    void showEntity(Plugin plugin, Entity entity);

    /** From 0 right after an attack to 1 when fully charged. */
    float getAttackCooldown();

    void resetCooldown();

    boolean isSprinting();
}
