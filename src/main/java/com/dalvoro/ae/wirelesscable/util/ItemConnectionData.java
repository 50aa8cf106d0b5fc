/*
 * Reads and writes named compound tags inside an item stack's custom data component, copying the
 * tag on each side.
 */
package com.dalvoro.ae.wirelesscable.util;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class ItemConnectionData {

    private ItemConnectionData() {
    }

    @Nullable
    public static CompoundTag get(ItemStack stack, String key) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Returns null when the key is missing or holds a tag that is not a compound.
        return tag.contains(key, Tag.TAG_COMPOUND) ? tag.getCompound(key) : null;
    }

    public static void put(ItemStack stack, String key, CompoundTag data) {
        // Stores a copy, so later changes to data leave the stack unchanged.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(key, data.copy()));
    }
}
