package com.dalvoro.ae.wirelesscable.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;

/**
 * The key card. Its binding lives in the stack's custom data, written by WirelessBusBlock.
 */
public class ItemWirelessKeyCard extends Item {
    public ItemWirelessKeyCard(Item.Properties properties) {
        super(properties);
    }

    /**
     * Lets sneak + card reach the bus block, which clears links.
     */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return true;
    }
}
