// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /**
     * Minecraft lists these starting with DOWN, not NORTH.
     */
    public static final Property<Direction> FACING = new Property<>("facing", List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN));
    public static final Property<Boolean> POWERED = new Property<>("powered", List.of(false, true));

    private BlockStateProperties() {
    }
}
