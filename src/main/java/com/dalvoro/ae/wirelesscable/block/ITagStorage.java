/*
 * Callbacks an implementer receives when its block is placed in a world, with the placer and item
 * stack, and when the block breaks.
 */
package com.dalvoro.ae.wirelesscable.block;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public interface ITagStorage {
    void onPlaced(World world, BlockPos pos, IBlockState state, EntityLivingBase placer, ItemStack stack);

    void onBreak();
}
