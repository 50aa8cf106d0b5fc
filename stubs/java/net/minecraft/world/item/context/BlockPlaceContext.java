// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context);
        // Only air is replaceable here.
        this.replaceClicked = getLevel().isEmptyBlock(hitResult.getBlockPos());
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? hitResult.getBlockPos() : hitResult.getBlockPos().relative(hitResult.getDirection());
    }
}
