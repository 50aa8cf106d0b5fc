/*
 * Game-bus event hooks that run a bus's safe dismantle ahead of normal handling. At highest
 * priority, a sneaking right-click with an allowed tool is cancelled and the server dismantles the
 * bus, while key cards are left to the block. A survival break that meets the same conditions only
 * captures the connection data, which the block's playerDestroy then uses for the drop.
 */
package com.dalvoro.ae.wirelesscable.block;

import com.dalvoro.ae.wirelesscable.item.ItemWirelessKeyCard;
import com.dalvoro.ae.wirelesscable.tile.WirelessBusBlockEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "aewirelesschannel", bus = EventBusSubscriber.Bus.GAME)
public final class WirelessBusBreakHandler {
    private WirelessBusBreakHandler() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Key cards are left alone so the block's own card handling runs.
        if (event.getItemStack().getItem() instanceof ItemWirelessKeyCard) {
            return;
        }
        BlockState state = event.getLevel().getBlockState(event.getPos());
        if (!(state.getBlock() instanceof WirelessBusBlock bus) || !bus.isSafeDismantle(event.getEntity(), event.getItemStack())) {
            return;
        }
        // Without configure rights the event is not cancelled, so the normal interaction
        // continues.
        if (event.getLevel().getBlockEntity(event.getPos()) instanceof WirelessBusBlockEntity busEntity
                && !busEntity.mayConfigure(event.getEntity())) {
            return;
        }
        // Cancelled on both sides with SUCCESS so the default use does not run; only the server
        // removes the block.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel() instanceof ServerLevel level) {
            bus.safeDismantle(level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        BlockState state = event.getState();
        if (!(state.getBlock() instanceof WirelessBusBlock bus)) {
            return;
        }
        // Creative breaks, breaks the player cannot harvest, and breaks without sneaking or an
        // allowed tool in the main or off hand skip the capture and break normally.
        if (!(event.getLevel() instanceof ServerLevel level)
                || event.getPlayer().getAbilities().instabuild
                || !state.canHarvestBlock(level, event.getPos(), event.getPlayer())
                || !bus.isSafeDismantle(event.getPlayer(), event.getPlayer().getMainHandItem())) {
            return;
        }
        if (level.getBlockEntity(event.getPos()) instanceof WirelessBusBlockEntity busEntity
                && !busEntity.mayConfigure(event.getPlayer())) {
            return;
        }
        // The capture happens before removal, so onRemove keeps the links.
        bus.captureSafeDrop(level, event.getPos());
    }
}
