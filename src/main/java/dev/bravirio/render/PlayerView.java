/*
 * Per-player render state: the hidden stands, pins with their expiry ticks, queues of stands
 * waiting to be shown or hidden, and the ticks of the next evaluation and guard check.
 */
package dev.bravirio.render;

import dev.bravirio.index.StandEntry;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

final class PlayerView {
    final Player player;
    final Set<StandEntry> hidden = new HashSet<>();
    final Map<StandEntry, Long> pinned = new HashMap<>();
    final ArrayDeque<StandEntry> toShow = new ArrayDeque<>();
    final ArrayDeque<StandEntry> toHide = new ArrayDeque<>();
    long nextEval;
    long nextGuard;
    /**
     * Starting far in the past keeps the one-tick skip in InteractionGuard from firing before any
     * real interaction.
     */
    long clientInteractTick = -1000;

    /**
     * stagger sets the first evaluation and guard tick.
     */
    PlayerView(Player player, long stagger) {
        this.player = player;
        this.nextEval = stagger;
        this.nextGuard = stagger;
    }

    /**
     * Removes the entry from every collection. Each deque removal is a linear scan that drops only
     * the first occurrence.
     */
    void forget(StandEntry e) {
        hidden.remove(e);
        pinned.remove(e);
        toShow.remove(e);
        toHide.remove(e);
    }
}
