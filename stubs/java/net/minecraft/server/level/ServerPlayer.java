// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(ServerLevel level, UUID uuid) {
        super(level, uuid);
        // Joins the level at construction, unlike vanilla.
        level.players().add(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
