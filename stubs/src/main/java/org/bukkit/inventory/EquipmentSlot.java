// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
