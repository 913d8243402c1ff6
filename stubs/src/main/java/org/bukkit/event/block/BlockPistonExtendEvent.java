// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;

public class BlockPistonExtendEvent extends BlockEvent {
    private final List<Block> blocks;

    public BlockPistonExtendEvent(Block block, List<Block> blocks) {
        super(block);
        this.blocks = blocks;
    }

    /** The blocks that the piston moves. */
    public List<Block> getBlocks() {
        return blocks;
    }
}
