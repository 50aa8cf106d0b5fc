// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

/**
 * Only two of Minecraft's component types are defined here.
 */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = new DataComponentType<>("minecraft:block_entity_data");

    private DataComponents() {
    }
}
