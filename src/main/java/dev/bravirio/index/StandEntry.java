package dev.bravirio.index;

import java.util.UUID;

import org.bukkit.entity.ArmorStand;

/**
 * Per-stand bookkeeping.
 */
public final class StandEntry {
    /**
     * Entries are compared by identity, so mutable fields such as chunkKey never change the hash
     * while an entry sits in a chunk bucket.
     */
    public final ArmorStand stand;
    public final UUID id;

    /** Chunk column this stand currently sits in. */
    public long chunkKey;

    /** Position in the flat scan list, kept for O(1) swap-removal. */
    public int listIndex = -1;

    /** We have disabled ticking on it. */
    public boolean sleeping;
    /** We own this stand's canTick flag. */
    public boolean managed;
    /** The stand was already frozen when it was first indexed. */
    public boolean foreignFrozen;
    /** Carries an ignore scoreboard tag. */
    public boolean ignored;

    /** Hard wake requested; tick this stand until now >= wakeUntil. */
    public long wakeUntil;
    /** Consecutive stable checks. */
    public int stableTicks;

    /** Last audit tick. */
    public long lastAudit;

    /** Tick of the last check. */
    public long lastCheck = -1000;

    // Render-culling state.

    public boolean ghost;
    /**
     * Long.MIN_VALUE marks an entry that has never been stamped.
     */
    public long renderStamp = Long.MIN_VALUE;
    /** Cached equipment result for the ghost decision; ghostEquipAt is its tick. */
    public boolean ghostEquipCache;

    /**
     * Both -1000 defaults place the last run well before tick 0, so it reads as long ago from the
     * first tick on.
     */
    public long ghostEquipAt = -1000;

    public StandEntry(ArmorStand stand) {
        this.stand = stand;
        this.id = stand.getUniqueId();
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
