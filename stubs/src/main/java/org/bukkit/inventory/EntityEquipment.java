// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.inventory;

public interface EntityEquipment {
    /** The item in the slot; null or air when it is empty. */
    ItemStack getItem(EquipmentSlot slot);
}
