// Stand-in for NeoForge 21.1, not the real class.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final DeltaTracker partialTick;
    private final int renderTick;
    private final Camera camera;

    /**
     * Unlike NeoForge's event, there is no level renderer, matrices or frustum.
     */
    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, DeltaTracker partialTick, int renderTick, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.renderTick = renderTick;
        this.camera = camera;
    }

    public Stage getStage() {
        return stage;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public DeltaTracker getPartialTick() {
        return partialTick;
    }

    public int getRenderTick() {
        return renderTick;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Only two stages exist here; NeoForge defines many more, such as AFTER_SKY and
     * AFTER_TRANSLUCENT_BLOCKS.
     */
    public static final class Stage {
        public static final Stage AFTER_SOLID_BLOCKS = new Stage("after_solid_blocks");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
