// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The client's player, mirroring the server player it stands for. */
public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ServerPlayer server) {
        super(null, server.getUUID());
        this.server = server;
        setLevel(new ClientLevel(this));
    }

    public ServerPlayer server() {
        return server;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return server.getItemInHand(hand);
    }

    @Override
    public boolean isShiftKeyDown() {
        return server.isShiftKeyDown();
    }

    @Override
    public Abilities getAbilities() {
        return server.getAbilities();
    }

    @Override
    public boolean hasPermissions(int level) {
        return server.hasPermissions(level);
    }

    /**
     * Position comes from the server player; Minecraft's client player moves on its own and is
     * kept in step by packets.
     */
    @Override
    public double getX() {
        return server.getX();
    }

    @Override
    public double getY() {
        return server.getY();
    }

    @Override
    public double getZ() {
        return server.getZ();
    }
}
