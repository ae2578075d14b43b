// Stand-in for Bukkit's Entity: an id and a position that can be moved.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public abstract class Entity {
    private final UUID id;
    private Location location;
    private Vector velocity;

    protected Entity(UUID id, Location location) {
        this.id = id;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }

    /**
     * This always succeeds and fires no event, while Bukkit's teleport can fail or be cancelled.
     */
    public boolean teleport(Location target) {
        location = target.clone();
        return true;
    }
}
