// Stand-in for Bukkit's BoundingBox: only the top of a block's collision box.
package org.bukkit.util;

public final class BoundingBox {
    private final double maxY;

    public BoundingBox(double maxY) {
        this.maxY = maxY;
    }

    public double getMaxY() {
        return maxY;
    }
}
