// Stand-in for a Paper server's armor stand: 0.5 wide and 1.975 high.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;

public final class HostArmorStand extends HostEntity implements ArmorStand {
    public boolean canTick = true;
    public boolean canMove = true;
    public boolean marker;
    public boolean visible = true;

    HostArmorStand(Location at) {
        super(UUID.randomUUID(), at, 0.5, 1.975, 1.7775);
    }

    @Override
    public boolean canTick() {
        return canTick;
    }

    @Override
    public void setCanTick(boolean tick) {
        canTick = tick;
    }

    @Override
    public boolean canMove() {
        return canMove;
    }

    @Override
    public void setCanMove(boolean move) {
        canMove = move;
    }

    @Override
    public boolean isMarker() {
        return marker;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
