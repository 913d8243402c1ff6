// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockFadeEvent extends BlockEvent {
    public BlockFadeEvent(Block theBlock) {
        super(theBlock);
    }
}
