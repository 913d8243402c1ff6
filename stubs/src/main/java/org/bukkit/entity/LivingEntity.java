// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;

public interface LivingEntity extends Entity {
    boolean isLeashed();

    int getNoDamageTicks();

    EntityEquipment getEquipment();

    Location getEyeLocation();

    void damage(double amount, Entity source);

    /** Null when this kind of entity lacks the attribute. */
    AttributeInstance getAttribute(Attribute attribute);
}
