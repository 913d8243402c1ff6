package dev.bravirio.listen;

import dev.bravirio.BraviRioPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Feeds the interaction guard from players' clicks and hits. LOWEST priority lets the guard cancel
 * a click that reached a hidden stand before other plugins act on it as a block click.
 */
public final class GuardListener implements Listener {
    private final BraviRioPlugin plugin;

    public GuardListener(BraviRioPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The client itself targeted an entity here, so a swing or use right after it is left alone.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteractEntity(PlayerInteractEntityEvent e) {
        plugin.guard().noteClientInteract(e.getPlayer(), plugin.now());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onHit(EntityDamageByEntityEvent e) {
        if (e.getDamager() instanceof Player p) {
            plugin.guard().noteClientInteract(p, plugin.now());
        }
    }

    /**
     * A left click is a swing and a right click a use. When the guard reports that the click reached
     * a hidden stand rather than the block, the interact event is cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onClick(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        boolean reached = switch (e.getAction()) {
            case LEFT_CLICK_AIR, LEFT_CLICK_BLOCK -> plugin.guard().handleSwing(p, plugin.now());
            case RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK -> plugin.guard().handleUse(p, plugin.now());
            default -> false;
        };
        if (reached) {
            e.setCancelled(true);
        }
    }
}
