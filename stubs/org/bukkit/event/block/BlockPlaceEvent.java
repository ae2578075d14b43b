// Stand-in for Bukkit's BlockPlaceEvent: a player placing a block; cancellable.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event implements Cancellable {
    private final Block placed;
    private final Player player;

    /**
     * Takes only the placed block and player, unlike Bukkit's longer constructor.
     */
    public BlockPlaceEvent(Block placed, Player player) {
        this.placed = placed;
        this.player = player;
    }

    public Block getBlockPlaced() { return placed; }
    public Player getPlayer() { return player; }
}
