// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package com.destroystokyo.paper.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityEvent;

public class EntityAddToWorldEvent extends EntityEvent {
    public EntityAddToWorldEvent(Entity what) {
        super(what);
    }
}
