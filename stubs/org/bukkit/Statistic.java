// Stand-in for Bukkit's Statistic: the per-material counters the plugin raises.
package org.bukkit;

public enum Statistic {
    MINE_BLOCK, USE_ITEM
}
