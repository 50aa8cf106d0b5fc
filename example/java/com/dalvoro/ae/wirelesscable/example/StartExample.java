/*
 * Drives the mod end to end without a real game: it loads the mod, opens an overworld with one
 * server player, and places an output bus and an input bus by right-clicking their positions from
 * the top face. It then binds a key card on the output and uses it on the input to link them,
 * ticking the world between steps so the buses can come online. Last, it prints the chat messages
 * the player received and the Jade tooltip lines for both buses, then leaves the world.
 */
package com.dalvoro.ae.wirelesscable.example;

import com.dalvoro.ae.wirelesscable.AEWirelessChannel;
import com.dalvoro.ae.wirelesscable.registry.ModContent;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

import snownee.jade.impl.WailaRegistration;

/**
 * The start example: it does the host's part only. It loads the mod through the stand-in host in
 * stubs/ as NeoForge would, then plays one short session: place an output and an input bus, bind
 * the key card on the output, link the input, and look at both with Jade.
 */
public final class StartExample {
    private StartExample() {
    }

    public static void main(String[] args) throws Exception {
        // The first argument names the game directory; with none, a relative run folder is used,
        // and the config file lands in its config subfolder.
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        ModLoader.load(AEWirelessChannel.class, gameDir);
        System.out.println("Loaded aewirelesschannel; config at " + gameDir.resolve("config/aewirelesschannel-common.toml"));

        ServerLevel level = new ServerLevel(Level.OVERWORLD);
        ServerPlayer player = new ServerPlayer(level, UUID.randomUUID());
        player.setPos(0.5D, 64.0D, 0.5D);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinWorld(player);

        BlockPos output = new BlockPos(2, 64, 0);
        BlockPos input = new BlockPos(-2, 64, 0);
        use(minecraft, ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), output);
        use(minecraft, ModContent.WIRELESS_INPUT_BUS_ITEM.get(), input);
        // A bus has no grid node until the level has ticked, so the world runs 20 ticks before the
        // card is used.
        for (int tick = 0; tick < 20; tick++) {
            minecraft.tick();
        }

        // The card must click the output first to be bound; only a bound card links the input, so
        // this order matters.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModContent.WIRELESS_KEY_CARD.get()));
        click(minecraft, output);
        click(minecraft, input);
        for (int tick = 0; tick < 20; tick++) {
            minecraft.tick();
        }

        for (Component message : player.shownMessages) {
            System.out.println("Message: " + message.getString());
        }
        print("Output bus", WailaRegistration.INSTANCE, player, output);
        print("Input bus", WailaRegistration.INSTANCE, player, input);
        minecraft.leaveWorld();
    }

    /**
     * Puts the item in the server player's main hand and right-clicks the position's top face, so
     * a bus item ends up placed there.
     */
    private static void use(Minecraft minecraft, Item item, BlockPos pos) {
        minecraft.player.server().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        click(minecraft, pos);
    }

    private static void click(Minecraft minecraft, BlockPos pos) {
        minecraft.gameMode.useItemOn(minecraft.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static void print(String name, WailaRegistration jade, ServerPlayer player, BlockPos pos) {
        System.out.println(name + " at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + " (Jade):");
        for (Component line : jade.lookAt(player, pos)) {
            System.out.println("  " + line.getString());
        }
    }
}
