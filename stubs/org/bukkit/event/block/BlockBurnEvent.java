// Stand-in for Bukkit's BlockBurnEvent: a block burnt away by fire; cancellable.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockBurnEvent extends Event implements Cancellable {
    private final Block block;

    public BlockBurnEvent(Block block, Block ignitingBlock) {
        this.block = block;
    }

    public Block getBlock() { return block; }
}
