/*
 * Creative inventory tab whose icon is the dense wireless output bus block; the icon method exists
 * only on the client side.
 */
package com.dalvoro.ae.wirelesscable.tab;

import com.dalvoro.ae.wirelesscable.registry.Blocks;

import javax.annotation.Nonnull;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class AEWirelessTab extends CreativeTabs {
    public AEWirelessTab(String tableName) {
        super(tableName);
    }

    @SideOnly(Side.CLIENT)
    @Nonnull
    public ItemStack createIcon() {
        // Each call builds a new one-item stack of the registered block.
        return new ItemStack(Blocks.DENSE_WIRELESS_OUTPUT_BUS);
    }
}
