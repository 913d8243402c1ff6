// Stand-in for a Paper server's living entity: its state in plain fields that the host sets and reads.
package standin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.destroystokyo.paper.event.entity.EntityRemoveFromWorldEvent;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Nothing moves an entity but the host. It is on the ground when the block just below its feet is
 * not passable, and in water or lava by the block at its feet.
 */
public abstract class HostEntity implements LivingEntity {
    private final UUID id;
    private final double width;
    private final double height;
    private final double eyeHeight;
    public HostWorld world;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    public Vector velocity = new Vector(0, 0, 0);
    public boolean gravity = true;
    public boolean valid = true;
    public boolean leashed;
    public boolean glowing;
    public boolean customNameVisible;
    public Component customName;
    public int fireTicks;
    public int freezeTicks;
    public int noDamageTicks;
    public float fallDistance;
    public double health = 20.0;
    public Entity vehicle;
    public final List<Entity> passengers = new ArrayList<>();
    public final Set<String> tags = new HashSet<>();
    public final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What this entity was sent, in order. */
    public final List<Component> messages = new ArrayList<>();

    HostEntity(UUID id, Location at, double width, double height, double eyeHeight) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        moveTo(at);
    }

    public void moveTo(Location at) {
        world = (HostWorld) at.getWorld();
        x = at.getX();
        y = at.getY();
        z = at.getZ();
        yaw = at.getYaw();
        pitch = at.getPitch();
    }

    private Block blockAt(double atY) {
        return world.getBlockAt((int) Math.floor(x), (int) Math.floor(atY), (int) Math.floor(z));
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public HostWorld getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return getLocation(new Location(null, 0, 0, 0));
    }

    @Override
    public Location getLocation(Location into) {
        into.setWorld(world);
        into.setX(x);
        into.setY(y);
        into.setZ(z);
        into.setYaw(yaw);
        into.setPitch(pitch);
        return into;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, eyeHeight, 0);
    }

    @Override
    public Vector getVelocity() {
        return velocity;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean isDead() {
        return !valid;
    }

    /** Takes the entity out of its world and fires EntityRemoveFromWorldEvent. */
    @Override
    public void remove() {
        if (valid) {
            valid = false;
            world.stands.remove(this);
            Bukkit.getServer().getPluginManager().callEvent(new EntityRemoveFromWorldEvent(this));
        }
    }

    @Override
    public boolean isEmpty() {
        return passengers.isEmpty();
    }

    @Override
    public List<Entity> getPassengers() {
        return passengers;
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public int getFreezeTicks() {
        return freezeTicks;
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public boolean isInWater() {
        Material at = blockAt(y).getType();
        return at == Material.WATER || at == Material.BUBBLE_COLUMN;
    }

    @Override
    public boolean isInLava() {
        return blockAt(y).getType() == Material.LAVA;
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public boolean isOnGround() {
        return !blockAt(y - 0.01).isPassable();
    }

    @Override
    public boolean isGlowing() {
        return glowing;
    }

    @Override
    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public Component customName() {
        return customName;
    }

    @Override
    public Set<String> getScoreboardTags() {
        return tags;
    }

    @Override
    public boolean addScoreboardTag(String tag) {
        return tags.add(tag);
    }

    @Override
    public BoundingBox getBoundingBox() {
        double half = width / 2;
        return new BoundingBox(x - half, y, z - half, x + half, y + height, z + half);
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public boolean isLeashed() {
        return leashed;
    }

    @Override
    public int getNoDamageTicks() {
        return noDamageTicks;
    }

    @Override
    public EntityEquipment getEquipment() {
        // A slot the host never filled gives null in this stub, while Paper gives an empty air
        // stack.
        return equipment::get;
    }

    /** Fires EntityDamageByEntityEvent, then lowers health; at none left the entity is removed. */
    @Override
    public void damage(double amount, Entity source) {
        // The damage applies even when a handler cancelled this event, and no armor or no-damage
        // ticks reduce it, unlike Paper, where a cancelled damage event leaves health unchanged.
        Bukkit.getServer().getPluginManager().callEvent(new EntityDamageByEntityEvent(source, this));
        health -= amount;
        if (health <= 0) {
            // The entity is removed at once with no death event, unlike Paper, which kills it
            // first.
            remove();
        }
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Every attribute gives null in this stub, unlike Paper, where a living entity has
        // attributes such as max health.
        return null;
    }
}
