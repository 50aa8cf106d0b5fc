// Stand-in for Minecraft 1.21.1, not the real class.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        return use(player, level, stack, hand, hit);
    }

    /**
     * Vanilla's order for using an item on a block, with NeoForge's event and sneak rule; the
     * client's game mode runs it on its view first.
     */
    public static InteractionResult use(Player player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // No spectator or item cooldown checks, unlike vanilla.
        BlockPos pos = hit.getBlockPos();
        // Only cancellation is honoured, and NeoForge's choices to deny block or item use and the
        // item's onItemUseFirst hook are skipped.
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypass = player.getMainHandItem().doesSneakBypassUse(level, pos, player)
                && player.getOffhandItem().doesSneakBypassUse(level, pos, player);
        if (!(player.isShiftKeyDown() && holding) || bypass) {
            BlockState state = level.getBlockState(pos);
            ItemInteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (result.consumesAction()) {
                return result.result();
            }
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) {
                    return plain;
                }
            }
        }
        // Vanilla restores the stack count after useOn for a creative player, but this does not.
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(level, player, hand, stack, hit));
    }

    /** NeoForge's break event, then removal, then the drops of a survival player who can harvest. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem().copy();
        boolean harvest = !player.getAbilities().instabuild && state.canHarvestBlock(level, pos, player);
        // Vanilla also runs playerWillDestroy and wears the tool around the removal, and neither
        // happens here.
        if (!level.removeBlock(pos, false)) {
            return false;
        }
        if (harvest) {
            state.getBlock().playerDestroy(level, player, pos, state, blockEntity, tool);
        }
        return true;
    }
}
