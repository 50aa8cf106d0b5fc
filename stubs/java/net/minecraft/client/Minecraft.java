// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client with its integrated server; the host drives it through joinWorld, tick, renderFrame and leaveWorld. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void joinWorld(ServerPlayer serverPlayer) {
        player = new LocalPlayer(serverPlayer);
        level = (ClientLevel) player.level();
    }

    public void leaveWorld() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        player = null;
        level = null;
    }

    /** One game tick: the integrated server's level, then the client. */
    public void tick() {
        player.server().serverLevel().tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame: the level's render stages, seen from the player's eyes. */
    public void renderFrame(float partialTick) {
        Camera camera = new Camera(new Vec3(player.getX(), player.getY() + 1.62D, player.getZ()));
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, RenderLevelStageEvent.Stage.AFTER_PARTICLES)) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), running -> partialTick, (int) level.getGameTime(), camera));
        }
    }
}
