// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    /** Uses the item on the client view first, then sends the use to the integrated server. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = ServerPlayerGameMode.use(player, player.level(), player.getItemInHand(hand), hand, hit);
        ServerPlayer server = player.server();
        server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
        return result;
    }
}
