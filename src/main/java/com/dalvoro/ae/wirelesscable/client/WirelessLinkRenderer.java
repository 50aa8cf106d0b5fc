/*
 * Draws a client-side preview of wireless links while the player holds the key card in either
 * hand. On each frame at the after-particles stage it reads the cached snapshot for the current
 * dimension. It outlines the output block and every linked input, then draws a beam with moving,
 * fading arrows from each output to its input. All geometry goes into position-color quads built
 * in world coordinates under a camera-relative pose. A tick handler asks for a fresh snapshot
 * every 20 game ticks, and logging out drops the cached snapshot.
 */
package com.dalvoro.ae.wirelesscable.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.dalvoro.ae.wirelesscable.network.WirelessLinkNetwork;
import com.dalvoro.ae.wirelesscable.registry.ModContent;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "aewirelesschannel", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class WirelessLinkRenderer {
    /**
     * The full beam width is twice this, 0.13 blocks.
     */
    private static final double BEAM_HALF_WIDTH = 0.065D;
    /**
     * Box edges are drawn as strips 0.036 blocks wide.
     */
    private static final double BOX_LINE_HALF_WIDTH = 0.018D;
    /**
     * Both values are 1.0, so arrows move one spacing per second and the pattern repeats every
     * second.
     */
    private static final double ARROW_SPACING = 1.0D;
    private static final double ARROW_SPEED_BLOCKS_PER_SECOND = 1.0D;

    private WirelessLinkRenderer() {
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // The event fires once per stage, so without this check the preview would be drawn several
        // times each frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // The player is checked first because isHoldingCard dereferences it.
        if (minecraft.player == null || minecraft.level == null || !isHoldingCard(minecraft)) {
            return;
        }

        // The snapshot stays null until the server has answered a refresh for this dimension.
        WirelessLinkNetwork.Snapshot snapshot = WirelessLinkNetwork.getSnapshot(minecraft.level.dimension().location());
        if (snapshot == null) {
            return;
        }

        Level level = minecraft.level;
        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // After this translation, vertices can be given in world coordinates. The camera vector is
        // still passed on so that the strips can face it in world space.
        poseStack.translate(-camera.x, -camera.y, -camera.z);

        Matrix4f matrix = poseStack.last().pose();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // With depth testing off, outlines and beams show through blocks. With the depth mask off,
        // these translucent quads leave the depth buffer untouched. Culling is off because the
        // winding of each quad depends on which side the camera is on.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        try {
            drawCollisionBoxes(level, snapshot, matrix, camera);
            // Adding the partial tick to the integer render tick gives a time that changes
            // smoothly between ticks, so the arrows glide instead of stepping.
            float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            drawBeams(snapshot.links, level, camera, matrix, event.getRenderTick() + partialTick);
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            poseStack.popPose();
        }
    }

    /**
     * Asks the server for the selected output's links once a second while a card is held.
     */
    @SubscribeEvent
    public static void refresh(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.level != null && minecraft.level.getGameTime() % 20 == 0
                && isHoldingCard(minecraft)) {
            WirelessLinkNetwork.refresh();
        }
    }

    /**
     * A preview from one world must not show in the next.
     */
    @SubscribeEvent
    public static void clear(ClientPlayerNetworkEvent.LoggingOut event) {
        WirelessLinkNetwork.clearSnapshot();
    }

    /**
     * Returns true when either the main hand or the off hand holds the card.
     */
    private static boolean isHoldingCard(Minecraft minecraft) {
        return minecraft.player.getMainHandItem().is(ModContent.WIRELESS_KEY_CARD.get())
                || minecraft.player.getOffhandItem().is(ModContent.WIRELESS_KEY_CARD.get());
    }

    /**
     * All boxes share one buffer and one draw call. The output is drawn in light blue and the
     * inputs in orange.
     */
    private static void drawCollisionBoxes(Level level, WirelessLinkNetwork.Snapshot snapshot, Matrix4f matrix, Vec3 camera) {
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        drawCollisionBox(level, snapshot.output, buffer, matrix, camera, 0.40F, 0.82F, 1.0F);
        for (WirelessLinkNetwork.Link link : snapshot.links) {
            drawCollisionBox(level, link.input, buffer, matrix, camera, 1.0F, 0.76F, 0.24F);
        }
        // Boxes in unloaded chunks or of removed buses add nothing, and an empty buffer can't be
        // built.
        MeshData mesh = buffer.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    /**
     * Blocks in unloaded chunks are skipped, so the level is only read where it is already loaded.
     * Only the overall bounds of the collision shape are outlined, so a shape made of several
     * parts gets one enclosing box.
     */
    private static void drawCollisionBox(Level level, BlockPos pos, BufferBuilder buffer, Matrix4f matrix, Vec3 camera, float red, float green, float blue) {
        if (!level.hasChunkAt(pos)) {
            return;
        }

        BlockState state = level.getBlockState(pos);
        VoxelShape shape = state.getCollisionShape(level, pos, CollisionContext.empty());
        if (shape.isEmpty()) {
            return;
        }

        AABB box = shape.bounds().move(pos);
        double x0 = box.minX;
        double y0 = box.minY;
        double z0 = box.minZ;
        double x1 = box.maxX;
        double y1 = box.maxY;
        double z1 = box.maxZ;

        // The twelve edges are the four bottom edges, the four top edges and the four vertical
        // edges.
        drawBoxEdge(buffer, matrix, camera, new Vec3(x0, y0, z0), new Vec3(x1, y0, z0), red, green, blue);
        drawBoxEdge(buffer, matrix, camera, new Vec3(x1, y0, z0), new Vec3(x1, y0, z1), red, green, blue);
        drawBoxEdge(buffer, matrix, camera, new Vec3(x1, y0, z1), new Vec3(x0, y0, z1), red, green, blue);
        drawBoxEdge(buffer, matrix, camera, new Vec3(x0, y0, z1), new Vec3(x0, y0, z0), red, green, blue);
        drawBoxEdge(buffer, matrix, camera, new Vec3(x0, y1, z0), new Vec3(x1, y1, z0), red, green, blue);
        drawBoxEdge(buffer, matrix, camera, new Vec3(x1, y1, z0), new Vec3(x1, y1, z1), red, green, blue);
        drawBoxEdge(buffer, matrix, camera, new Vec3(x1, y1, z1), new Vec3(x0, y1, z1), red, green, blue);
        drawBoxEdge(buffer, matrix, camera, new Vec3(x0, y1, z1), new Vec3(x0, y1, z0), red, green, blue);
        drawBoxEdge(buffer, matrix, camera, new Vec3(x0, y0, z0), new Vec3(x0, y1, z0), red, green, blue);
        drawBoxEdge(buffer, matrix, camera, new Vec3(x1, y0, z0), new Vec3(x1, y1, z0), red, green, blue);
        drawBoxEdge(buffer, matrix, camera, new Vec3(x1, y0, z1), new Vec3(x1, y1, z1), red, green, blue);
        drawBoxEdge(buffer, matrix, camera, new Vec3(x0, y0, z1), new Vec3(x0, y1, z1), red, green, blue);
    }

    /**
     * Each edge is a flat strip turned toward the camera. Its width runs along the cross product
     * of the edge direction and the view direction. When those two are parallel, the cross product
     * is zero, so the up axis and then the x axis are tried instead. A zero-length edge stays zero
     * after both fallbacks and is skipped.
     */
    private static void drawBoxEdge(BufferBuilder buffer, Matrix4f matrix, Vec3 camera, Vec3 start, Vec3 end, float red, float green, float blue) {
        Vec3 direction = end.subtract(start).normalize();
        Vec3 towardCamera = camera.subtract(start.add(end).scale(0.5D)).normalize();
        Vec3 side = direction.cross(towardCamera).normalize();
        if (side.lengthSqr() < 0.00001D) {
            side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize();
        }
        if (side.lengthSqr() < 0.00001D) {
            side = direction.cross(new Vec3(1.0D, 0.0D, 0.0D)).normalize();
        }
        if (side.lengthSqr() < 0.00001D) {
            return;
        }

        side = side.scale(BOX_LINE_HALF_WIDTH);
        // The corners are listed in order around the strip: start and end on one side, then end
        // and start on the other.
        addQuad(buffer, matrix, start.add(side), end.add(side), end.subtract(side), start.subtract(side), red, green, blue, 0.98F);
    }

    private static void drawBeams(List<WirelessLinkNetwork.Link> links, Level level, Vec3 camera, Matrix4f matrix, float renderTick) {
        // Returning early avoids building a buffer with nothing in it, which buildOrThrow would
        // reject.
        if (links.isEmpty()) {
            return;
        }

        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // Twenty ticks make one second. A render tick of 140 plus a partial tick of 0.5 gives 7.025
        // s.
        double seconds = renderTick / 20.0D;

        for (WirelessLinkNetwork.Link link : links) {
            Vec3 start = getCollisionBoxCenter(level, link.output);
            Vec3 end = getCollisionBoxCenter(level, link.input);
            drawBeam(buffer, matrix, start, end, camera, seconds);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * For an unloaded chunk, this returns the block centre lowered by 1/16 block. For an empty
     * shape, it returns the plain block centre. It uses the block's outline shape rather than its
     * collision shape, so a beam end can differ from the centre of the box that drawCollisionBox
     * draws.
     */
    private static Vec3 getCollisionBoxCenter(Level level, BlockPos pos) {
        if (!level.hasChunkAt(pos)) {
            return Vec3.atCenterOf(pos).add(0.0D, -0.0625D, 0.0D);
        }

        VoxelShape shape = level.getBlockState(pos).getShape(level, pos);
        if (shape.isEmpty()) {
            return Vec3.atCenterOf(pos);
        }

        AABB box = shape.bounds().move(pos);
        return box.getCenter();
    }

    /**
     * Beams shorter than 0.01 blocks are skipped because their direction would not be usable. The
     * side vector is found the same way as in drawBoxEdge.
     */
    private static void drawBeam(BufferBuilder buffer, Matrix4f matrix, Vec3 start, Vec3 end, Vec3 camera, double seconds) {
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        if (length < 0.01D) {
            return;
        }

        Vec3 direction = delta.scale(1.0D / length);
        Vec3 midpoint = start.add(end).scale(0.5D);
        Vec3 towardCamera = camera.subtract(midpoint).normalize();
        Vec3 side = direction.cross(towardCamera).normalize();
        if (side.lengthSqr() < 0.00001D) {
            side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize();
        }
        if (side.lengthSqr() < 0.00001D) {
            side = direction.cross(new Vec3(1.0D, 0.0D, 0.0D)).normalize();
        }
        if (side.lengthSqr() < 0.00001D) {
            return;
        }

        addQuad(
                buffer,
                matrix,
                point(start, direction, side, 0.0D, -BEAM_HALF_WIDTH),
                point(start, direction, side, length, -BEAM_HALF_WIDTH),
                point(start, direction, side, length, BEAM_HALF_WIDTH),
                point(start, direction, side, 0.0D, BEAM_HALF_WIDTH),
                0.30F,
                0.69F,
                0.98F,
                0.90F
        );

        // The phase slides the arrows forward over time. At 7.025 s the phase is 0.025, so arrows
        // start at 0.445 and then 1.445 and 2.445. On a beam 3 blocks long the limit is 2.8, so
        // three arrows are drawn.
        double phase = (seconds * ARROW_SPEED_BLOCKS_PER_SECOND) % ARROW_SPACING;
        for (double distance = 0.42D + phase; distance < length - 0.20D; distance += ARROW_SPACING) {
            // The fade phase stays in [0, 1), so the sine stays in [0, 1] and alpha stays between
            // 0.25 and 1.0. The distance term puts neighbouring arrows out of step. At 7.025 s and
            // a distance of 0.445, the phase is 0.4067 and alpha is about 0.968.
            double fadePhase = ((seconds * 0.75D) + distance * 0.31D) % 1.0D;
            float alpha = (float) (0.25D + 0.75D * Math.sin(Math.PI * fadePhase));
            Vec3 center = point(start, direction, side, distance, 0.0D);
            drawArrow(buffer, matrix, center, direction, side, 0.18D, 0.0507D, alpha);
        }
    }

    /**
     * Moves along the beam by "along" and across it by "across". Because direction and side are
     * unit vectors in drawBeam, both amounts are in blocks.
     */
    private static Vec3 point(Vec3 origin, Vec3 direction, Vec3 side, double along, double across) {
        return origin.add(direction.scale(along)).add(side.scale(across));
    }

    /**
     * Draws a chevron 0.36 blocks long and about 0.10 wide. Each arm is a quad from a back corner
     * to the tip. At the back the arm is 0.035 thick, and it closes on an inner point 0.06 behind
     * the tip.
     */
    private static void drawArrow(BufferBuilder buffer, Matrix4f matrix, Vec3 center, Vec3 direction, Vec3 side, double halfLength, double halfWidth, float alpha) {
        Vec3 tip = point(center, direction, side, halfLength, 0.0D);
        Vec3 innerTip = point(center, direction, side, halfLength - 0.060D, 0.0D);
        double thick = 0.035D;
        addQuad(
                buffer,
                matrix,
                point(center, direction, side, -halfLength, halfWidth),
                tip,
                innerTip,
                point(center, direction, side, -halfLength, halfWidth - thick),
                1.0F,
                0.83F,
                0.16F,
                alpha
        );
        addQuad(
                buffer,
                matrix,
                point(center, direction, side, -halfLength, -halfWidth),
                point(center, direction, side, -halfLength, -halfWidth + thick),
                innerTip,
                tip,
                1.0F,
                0.83F,
                0.16F,
                alpha
        );
    }

    /**
     * In QUADS mode every four vertices form one quad, so a, b, c and d must go around the outline
     * in order.
     */
    private static void addQuad(BufferBuilder buffer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float red, float green, float blue, float alpha) {
        addVertex(buffer, matrix, a, red, green, blue, alpha);
        addVertex(buffer, matrix, b, red, green, blue, alpha);
        addVertex(buffer, matrix, c, red, green, blue, alpha);
        addVertex(buffer, matrix, d, red, green, blue, alpha);
    }

    /**
     * Each position is transformed by the current pose matrix, which includes the camera
     * translation, and then gets the given colour.
     */
    private static void addVertex(BufferBuilder buffer, Matrix4f matrix, Vec3 point, float red, float green, float blue, float alpha) {
        buffer.addVertex(matrix, (float) point.x, (float) point.y, (float) point.z).setColor(red, green, blue, alpha);
    }
}
