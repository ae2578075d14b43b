// Stand-in for Bukkit's BlockExplodeEvent: a block exploding and the blocks it destroys; cancellable.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockExplodeEvent extends Event implements Cancellable {
    private final List<Block> blocks;

    public BlockExplodeEvent(Block what, List<Block> blocks, float yield) {
        this.blocks = blocks;
    }

    public List<Block> blockList() { return blocks; }
}
