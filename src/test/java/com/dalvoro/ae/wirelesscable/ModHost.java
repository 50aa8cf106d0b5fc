/*
 * Gives each test a fresh server level and a player joined to the client, on top of one mod
 * container loaded the first time start() runs. start() also resets every config value the tests
 * change and clears the shared preview snapshot and recorded draws, so state from an earlier test
 * does not leak. The instance helpers act as the player: they hold an item, right-click a block,
 * place a bus or link a pair with a key card. They also advance the client by ticks and read back
 * block entities, drops, chat messages and Jade lines. Tests obtain a host only through start(),
 * since the constructor is private.
 */
package com.dalvoro.ae.wirelesscable;

import appeng.api.networking.pathing.ChannelMode;
import appeng.core.AEConfig;

import com.dalvoro.ae.wirelesscable.config.ModConfig;
import com.dalvoro.ae.wirelesscable.network.WirelessLinkNetwork;
import com.dalvoro.ae.wirelesscable.registry.ModContent;
import com.dalvoro.ae.wirelesscable.tile.WirelessBusBlockEntity;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

import snownee.jade.impl.WailaRegistration;

/** Loads the mod once through the stand-in host, then gives each test a new world and player. */
final class ModHost {
    /**
     * StartTest reads the generated config file from this directory, under config/.
     */
    static final Path GAME_DIR = Path.of("target", "test-game");
    /**
     * Static and filled once, so the mod loads a single time per test JVM and later starts reuse
     * it.
     */
    static ModContainer container;
    final Minecraft minecraft = Minecraft.getInstance();
    /**
     * Not final because reload() swaps in the reloaded level; player and stranger keep the level
     * they were created with.
     */
    ServerLevel level = new ServerLevel(Level.OVERWORLD);
    final ServerPlayer player = new ServerPlayer(level, UUID.randomUUID());

    private ModHost() {
        player.setPos(0.5D, 64.0D, 0.5D);
        // Joining makes this player minecraft.player, which use(BlockPos) clicks as.
        minecraft.joinWorld(player);
    }

    static synchronized ModHost start() throws Exception {
        if (container == null) {
            container = ModLoader.load(AEWirelessChannel.class, GAME_DIR);
        }
        // These config values are static and tests change them (UpkeepAndSaveTest turns forced
        // chunk loading on), so each start sets them back to the same values.
        ModConfig.FORCE_CHUNK_LOADING.set(false);
        ModConfig.CHUNK_LOADING_RADIUS.set(1);
        ModConfig.DISMANTLING_TOOLS.set(List.of("ae2:certus_quartz_wrench"));
        ModConfig.REQUIRE_DISMANTLING_TOOL.set(true);
        ModConfig.TOP_CONNECTION_INFO_SHOW_TYPE.set(false);
        ModConfig.TOP_CONNECTION_INFO_SHOW_COUNT.set(10);
        AEConfig.instance().setChannelModel(ChannelMode.DEFAULT);
        // The snapshot and the draw log are static too; clearing them keeps a test from seeing an
        // earlier test's preview or frames.
        WirelessLinkNetwork.clearSnapshot();
        BufferUploader.DRAWN.clear();
        return new ModHost();
    }

    ServerPlayer stranger() {
        ServerPlayer stranger = new ServerPlayer(level, UUID.randomUUID());
        stranger.setPos(0.5D, 64.0D, 0.5D);
        return stranger;
    }

    static Item wrench() {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse("ae2:certus_quartz_wrench"));
    }

    void hold(ItemLike item) {
        hold(new ItemStack(item));
    }

    void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /**
     * The bus item stays in hand after placing. The result is whatever block entity stands at pos,
     * cast to a bus.
     */
    WirelessBusBlockEntity place(ItemLike bus, BlockPos pos) {
        hold(bus);
        use(pos);
        return bus(pos);
    }

    /** Right-clicks the block as this client's player: client view first, then the server. */
    void use(BlockPos pos) {
        minecraft.gameMode.useItemOn(minecraft.player, InteractionHand.MAIN_HAND, hit(pos));
    }

    /** Right-clicks as another player, who has no client here. */
    void use(ServerPlayer other, BlockPos pos) {
        other.gameMode.useItemOn(other, level, other.getMainHandItem(), InteractionHand.MAIN_HAND, hit(pos));
    }

    private static BlockHitResult hit(BlockPos pos) {
        // Hits the centre of the block on its top face.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /** Places an output and an input bus, lets their nodes come up and links them with a key card, which stays in hand. */
    WirelessBusBlockEntity[] linkedPair(BlockPos output, BlockPos input) {
        WirelessBusBlockEntity out = place(ModContent.WIRELESS_OUTPUT_BUS_ITEM.get(), output);
        WirelessBusBlockEntity in = place(ModContent.WIRELESS_INPUT_BUS_ITEM.get(), input);
        // One tick lets each bus create its grid node, which happens on the first server tick
        // after loading, before the card links them.
        ticks(1);
        hold(ModContent.WIRELESS_KEY_CARD.get());
        // The output is clicked before the input.
        use(output);
        use(input);
        return new WirelessBusBlockEntity[]{out, in};
    }

    void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            minecraft.tick();
        }
    }

    WirelessBusBlockEntity bus(BlockPos pos) {
        // Gives null when no block entity is there; any other block entity type throws
        // ClassCastException.
        return (WirelessBusBlockEntity) level.getBlockEntity(pos);
    }

    String lastMessage() {
        // Throws when the player has been shown no message.
        return player.shownMessages.get(player.shownMessages.size() - 1).getString();
    }

    List<ItemStack> drops() {
        // Casts every entity to ItemEntity, so it assumes the level holds only dropped items.
        return level.getAllEntities().stream().map(entity -> ((ItemEntity) entity).getItem()).toList();
    }

    List<String> jade(BlockPos pos) {
        return WailaRegistration.INSTANCE.lookAt(player, pos).stream().map(Component::getString).toList();
    }

    void reload() {
        // Block entities fetched before this point belong to the old level, so fetch them again
        // through bus() afterward.
        level = level.saveAndReload();
    }
}
