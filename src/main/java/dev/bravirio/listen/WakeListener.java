/*
 * Turns gameplay events into wake requests for the tick manager. Entity events wake one armor
 * stand for a configured number of ticks. Block events wake every stand within a radius of a block
 * position. Every handler runs at LOWEST priority and has no ignoreCancelled flag, so it runs
 * before most other handlers and wakes stands even when the event is later cancelled. Hits,
 * clicks, manipulation and burning use damageWakeTicks. Teleport, mount and dismount use
 * wakeTicks. Area wakes always use wakeTicks.
 */
package dev.bravirio.listen;

import dev.bravirio.BraviRioPlugin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.entity.EntityTeleportEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public final class WakeListener implements Listener {
    /**
     * Radius in blocks for ordinary single-block changes; pistons add one block per moved block to
     * this.
     */
    private static final double BLOCK_RADIUS = 3.0;
    /**
     * Radius for explosions, much wider because an explosion can affect many blocks at once.
     */
    private static final double BOOM_RADIUS = 10.0;
    /**
     * Radius for fluid placement and flow, slightly tighter than for ordinary block changes.
     */
    private static final double FLUID_RADIUS = 2.5;
    private final BraviRioPlugin plugin;

    public WakeListener(BraviRioPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Entities that are not armor stands are ignored, so the two-entity handlers below wake only
     * whichever side is a stand.
     */
    private void wakeEntity(Entity entity, int ticks) {
        if (entity instanceof ArmorStand) {
            plugin.ticks().wakeEntity(entity, ticks, plugin.now());
        }
    }

    /**
     * The block's integer coordinates become the centre of the wake sphere.
     */
    private void wakeBlock(Block b, double radius) {
        wakeAt(b.getWorld(), b.getX(), b.getY(), b.getZ(), radius);
    }

    /**
     * The tick count for area wakes always comes from wakeTicks, never from damageWakeTicks.
     */
    private void wakeAt(World w, int x, int y, int z, double radius) {
        plugin.ticks().wakeAround(w, x, y, z, radius, plugin.config().wakeTicks, plugin.now());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDamage(EntityDamageEvent e) {
        wakeEntity(e.getEntity(), plugin.config().damageWakeTicks);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(PlayerInteractEntityEvent e) {
        // Both right-click event types are handled, so a click on a stand wakes it whichever event
        // fires.
        wakeEntity(e.getRightClicked(), plugin.config().damageWakeTicks);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteractAt(PlayerInteractAtEntityEvent e) {
        wakeEntity(e.getRightClicked(), plugin.config().damageWakeTicks);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onManipulate(PlayerArmorStandManipulateEvent e) {
        wakeEntity(e.getRightClicked(), plugin.config().damageWakeTicks);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCombust(EntityCombustEvent e) {
        wakeEntity(e.getEntity(), plugin.config().damageWakeTicks);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onTeleport(EntityTeleportEvent e) {
        wakeEntity(e.getEntity(), plugin.config().wakeTicks);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onMount(EntityMountEvent e) {
        // The rider and the vehicle are both checked, because either one, both or neither may be
        // an armor stand.
        wakeEntity(e.getEntity(), plugin.config().wakeTicks);
        wakeEntity(e.getMount(), plugin.config().wakeTicks);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDismount(EntityDismountEvent e) {
        wakeEntity(e.getEntity(), plugin.config().wakeTicks);
        // Dismounting mirrors mounting: the rider and the entity it left are both candidates.
        wakeEntity(e.getDismounted(), plugin.config().wakeTicks);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBreak(BlockBreakEvent e) {
        wakeBlock(e.getBlock(), BLOCK_RADIUS);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onFade(BlockFadeEvent e) {
        wakeBlock(e.getBlock(), BLOCK_RADIUS);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBurn(BlockBurnEvent e) {
        wakeBlock(e.getBlock(), BLOCK_RADIUS);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDecay(LeavesDecayEvent e) {
        wakeBlock(e.getBlock(), BLOCK_RADIUS);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityChangeBlock(EntityChangeBlockEvent e) {
        // Covers block changes caused by entities, such as falling blocks landing or mobs altering
        // blocks.
        wakeBlock(e.getBlock(), BLOCK_RADIUS);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBucketEmpty(PlayerBucketEmptyEvent e) {
        // Uses the block reported by the bucket event with the smaller fluid radius.
        wakeBlock(e.getBlock(), FLUID_RADIUS);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onFlow(BlockFromToEvent e) {
        // The wake is centred on the block the fluid flows into, not the source block.
        wakeBlock(e.getToBlock(), FLUID_RADIUS);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPistonExtend(BlockPistonExtendEvent e) {
        // The radius grows with the push, so a piston moving 5 blocks wakes stands within 3 + 5 =
        // 8 blocks.
        wakeBlock(e.getBlock(), BLOCK_RADIUS + e.getBlocks().size());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPistonRetract(BlockPistonRetractEvent e) {
        // Retraction uses the same growth; a sticky piston pulling 1 block gives radius 4.
        wakeBlock(e.getBlock(), BLOCK_RADIUS + e.getBlocks().size());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onBlockExplode(BlockExplodeEvent e) {
        // Block explosions are centred on the exploding block's position.
        wakeBlock(e.getBlock(), BOOM_RADIUS);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityExplode(EntityExplodeEvent e) {
        Location loc = e.getLocation();
        // Entity explosions have a precise location, which is floored to block coordinates before
        // waking.
        wakeAt(loc.getWorld(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), BOOM_RADIUS);
    }
}
