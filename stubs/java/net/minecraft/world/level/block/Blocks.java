// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /**
     * Only air is registered here.
     */
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
