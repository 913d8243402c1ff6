// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.attribute;

public enum Attribute {
    ATTACK_DAMAGE
}
