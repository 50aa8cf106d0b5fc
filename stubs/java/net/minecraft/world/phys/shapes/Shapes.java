// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(null);

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    /**
     * Zero-size boxes stay non-empty, unlike Minecraft, which gives the empty shape.
     */
    public static VoxelShape create(AABB box) {
        return new VoxelShape(box);
    }
}
