// Stand-in for Bukkit's Difficulty: a world's difficulty.
package org.bukkit;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
