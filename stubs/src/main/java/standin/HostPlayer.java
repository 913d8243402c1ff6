// Stand-in for a Paper server's player: eyes 1.62 above the feet, and the entities hidden from it.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.plugin.Plugin;

/** Nothing recharges the attack cooldown that resetCooldown empties; the host sets it. */
public final class HostPlayer extends HostEntity implements Player {
    boolean online;
    public GameMode gameMode = GameMode.SURVIVAL;
    public double attackDamage = 1.0;
    public float attackCooldown = 1f;
    public boolean sprinting;
    public final Set<Entity> hidden = new HashSet<>();

    HostPlayer(String name, Location at) {
        super(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), at, 0.6, 1.8, 1.62);
    }

    /** Moves the player; arriving in another world fires PlayerChangedWorldEvent. */
    public void teleport(Location to) {
        // No PlayerTeleportEvent fires and nothing can cancel the move here, unlike Paper.
        World from = world;
        moveTo(to);
        if (from != world) {
            Bukkit.getServer().getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        }
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void hideEntity(Plugin plugin, Entity entity) {
        hidden.add(entity);
    }

    @Override
    public void showEntity(Plugin plugin, Entity entity) {
        // The plugin argument is ignored, so one plug-in's showEntity undoes another's hideEntity;
        // Paper tracks hides per plug-in.
        hidden.remove(entity);
    }

    @Override
    public float getAttackCooldown() {
        return attackCooldown;
    }

    @Override
    public void resetCooldown() {
        attackCooldown = 0f;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.ATTACK_DAMAGE ? () -> attackDamage : null;
    }
}
