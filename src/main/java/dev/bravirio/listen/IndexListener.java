/*
 * Keeps the armor stand index, the tick manager and the renderer in step with entity, chunk, world
 * and player lifecycle events. Every handler runs at MONITOR priority, so it runs after other
 * listeners at lower priorities. Armor stands that enter a world are passed to the index. On
 * removal, the entry is released from ticking and forgotten by the renderer before it leaves the
 * index. A chunk unload only releases the chunk's entries from ticking and leaves them indexed. A
 * world unload releases every entry and then drops the whole world.
 */
package dev.bravirio.listen;

import com.destroystokyo.paper.event.entity.EntityAddToWorldEvent;
import com.destroystokyo.paper.event.entity.EntityRemoveFromWorldEvent;

import dev.bravirio.BraviRioPlugin;
import dev.bravirio.index.StandEntry;
import dev.bravirio.index.StandIndex;

import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;

public final class IndexListener implements Listener {
    private final BraviRioPlugin plugin;

    public IndexListener(BraviRioPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onAdd(EntityAddToWorldEvent e) {
        Entity entity = e.getEntity();
        if (entity instanceof ArmorStand stand) {
            plugin.index().add(stand);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onRemove(EntityRemoveFromWorldEvent e) {
        Entity entity = e.getEntity();
        if (!(entity instanceof ArmorStand)) return;
        // A stand can be removed without ever having been indexed (for example in a world the
        // index skipped), so a null entry is possible here.
        StandEntry entry = plugin.index().entry(entity);
        if (entry == null) {
            // Even without an entry, removal by UUID still runs, so the index is cleared by id
            // whatever state it holds.
            plugin.index().removeAnywhere(entity.getUniqueId());
            return;
        }
        // Releasing and forgetting use the entry object itself, and index removal is the last
        // step.
        plugin.ticks().release(entry);
        plugin.render().forget(entry);
        plugin.index().removeAnywhere(entry.id);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkLoad(ChunkLoadEvent e) {
        // Chunk loads are scanned only for worlds the index has enabled; onAdd has no such check
        // of its own.
        if (!plugin.index().worldEnabled(e.getWorld())) return;
        for (Entity entity : e.getChunk().getEntities()) {
            if (entity instanceof ArmorStand stand) {
                plugin.index().add(stand);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkUnload(ChunkUnloadEvent e) {
        Chunk chunk = e.getChunk();
        StandIndex.WorldIndex wi = plugin.index().world(e.getWorld());
        if (wi == null || wi.flat.isEmpty()) return;
        long key = StandIndex.chunkKey(chunk.getX(), chunk.getZ());
        Set<StandEntry> bucket = wi.byChunk.get(key);
        if (bucket == null) return;
        // The loop walks a snapshot array, so it is unaffected if release changes the bucket set
        // while it runs.
        for (StandEntry entry : bucket.toArray(new StandEntry[0])) {
            plugin.ticks().release(entry);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldLoad(WorldLoadEvent e) {
        plugin.indexWorld(e.getWorld());
    }

    /**
     * ignoreCancelled means a world unload that another plugin cancelled leaves its entries
     * ticking and indexed.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onWorldUnload(WorldUnloadEvent e) {
        StandIndex.WorldIndex wi = plugin.index().world(e.getWorld());
        if (wi != null) {
            for (StandEntry entry : wi.flat) {
                plugin.ticks().release(entry);
            }
        }
        // The world is dropped only after every entry in it has been released.
        plugin.index().removeWorld(e.getWorld());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent e) {
        plugin.render().addPlayer(e.getPlayer(), plugin.now());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent e) {
        plugin.render().removePlayer(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent e) {
        // A player changing worlds is handed to render().restore; join and quit add and remove the
        // player with the current tick.
        plugin.render().restore(e.getPlayer());
    }
}
