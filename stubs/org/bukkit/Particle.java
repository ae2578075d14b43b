// Stand-in for Bukkit's Particle: the particle kinds the plugin spawns.
package org.bukkit;

public enum Particle {
    BLOCK, CRIT, CHERRY_LEAVES
}
