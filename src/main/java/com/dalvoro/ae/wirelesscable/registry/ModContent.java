/*
 * Declares the mod's deferred registers and everything registered in them: four bus blocks built
 * from an output flag and a dense flag, a block item and a block entity type for each, the key
 * card item and a creative tab listing the five items. register must be given the mod event bus
 * before any holder here can be resolved with get(). registerCapabilities then exposes each of the
 * four bus block entity types as an AE in-world grid node host.
 */
package com.dalvoro.ae.wirelesscable.registry;

import appeng.api.AECapabilities;

import com.dalvoro.ae.wirelesscable.block.WirelessBusBlock;
import com.dalvoro.ae.wirelesscable.item.ItemWirelessKeyCard;
import com.dalvoro.ae.wirelesscable.tile.WirelessBusBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 集中管理本模组的方块、物品和方块实体注册表对象。
 *
 * <p>普通总线和增强总线。
 */
public final class ModContent {
    /**
     * All four registers share the "aewirelesschannel" namespace, the same one used for the link
     * network's payload ids.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(
            Registries.BLOCK,
            "aewirelesschannel");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
            Registries.ITEM,
            "aewirelesschannel");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE,
            "aewirelesschannel");
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "aewirelesschannel");

    /**
     * The four buses differ only in the two flags: the first marks an output bus, the second a
     * dense one.
     */
    public static final DeferredHolder<Block, Block> WIRELESS_OUTPUT_BUS = registerBus(
            "block_wireless_output_bus",
            true,
            false);
    public static final DeferredHolder<Block, Block> WIRELESS_INPUT_BUS = registerBus(
            "block_wireless_input_bus",
            false,
            false);
    public static final DeferredHolder<Block, Block> DENSE_WIRELESS_OUTPUT_BUS = registerBus(
            "block_dense_wireless_output_bus",
            true,
            true);
    public static final DeferredHolder<Block, Block> DENSE_WIRELESS_INPUT_BUS = registerBus(
            "block_dense_wireless_input_bus",
            false,
            true);

    /**
     * Stacks to one; WirelessLinkNetwork.respond compares the held item against this holder.
     */
    public static final DeferredHolder<Item, Item> WIRELESS_KEY_CARD = ITEMS.register(
            "item_wireless_key_card",
            () -> new ItemWirelessKeyCard(new Item.Properties().stacksTo(1)));

    /**
     * Each block item reuses its block's name; items and blocks live in separate registries, so
     * equal names do not clash.
     */
    public static final DeferredHolder<Item, Item> WIRELESS_OUTPUT_BUS_ITEM =
            registerBlockItem("block_wireless_output_bus", WIRELESS_OUTPUT_BUS);
    public static final DeferredHolder<Item, Item> WIRELESS_INPUT_BUS_ITEM =
            registerBlockItem("block_wireless_input_bus", WIRELESS_INPUT_BUS);
    public static final DeferredHolder<Item, Item> DENSE_WIRELESS_OUTPUT_BUS_ITEM =
            registerBlockItem("block_dense_wireless_output_bus", DENSE_WIRELESS_OUTPUT_BUS);
    public static final DeferredHolder<Item, Item> DENSE_WIRELESS_INPUT_BUS_ITEM =
            registerBlockItem("block_dense_wireless_input_bus", DENSE_WIRELESS_INPUT_BUS);

    /**
     * All four types construct WirelessBusBlockEntity and differ only in the block they are valid
     * for.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessBusBlockEntity>>
            WIRELESS_OUTPUT_BUS_ENTITY = registerBusEntity(
                    "tile_wireless_output_bus",
                    WIRELESS_OUTPUT_BUS);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessBusBlockEntity>>
            WIRELESS_INPUT_BUS_ENTITY = registerBusEntity(
                    "tile_wireless_input_bus",
                    WIRELESS_INPUT_BUS);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessBusBlockEntity>>
            DENSE_WIRELESS_OUTPUT_BUS_ENTITY = registerBusEntity(
                    "tile_dense_wireless_output_bus",
                    DENSE_WIRELESS_OUTPUT_BUS);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessBusBlockEntity>>
            DENSE_WIRELESS_INPUT_BUS_ENTITY = registerBusEntity(
                    "tile_dense_wireless_input_bus",
                    DENSE_WIRELESS_INPUT_BUS);

    /**
     * The icon and the item list are suppliers, so the holders are resolved only when the tab is
     * built or shown; the accept order sets the order in the tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB = TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.aewirelesschannel"))
                    .icon(() -> WIRELESS_KEY_CARD.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        output.accept(WIRELESS_OUTPUT_BUS_ITEM.get());
                        output.accept(WIRELESS_INPUT_BUS_ITEM.get());
                        output.accept(DENSE_WIRELESS_OUTPUT_BUS_ITEM.get());
                        output.accept(DENSE_WIRELESS_INPUT_BUS_ITEM.get());
                        output.accept(WIRELESS_KEY_CARD.get());
                    })
                    .build());

    private ModContent() {
    }

    /**
     * The block is built inside the supplier, so construction waits until the block registry
     * fires; light grey map colour, hardness 1, blast resistance 5, no occlusion, and never a
     * redstone conductor.
     */
    private static DeferredHolder<Block, Block> registerBus(
            String name,
            boolean output,
            boolean dense) {
        return BLOCKS.register(
                name,
                () -> new WirelessBusBlock(
                        output,
                        dense,
                        BlockBehaviour.Properties.of()
                                .mapColor(MapColor.COLOR_LIGHT_GRAY)
                                .strength(1.0F, 5.0F)
                                .noOcclusion()
                                .isRedstoneConductor((state, level, pos) -> false)));
    }

    /**
     * block.get() sits inside the supplier, so the block is looked up only when the item is built.
     */
    private static DeferredHolder<Item, Item> registerBlockItem(
            String name,
            DeferredHolder<Block, Block> block) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Passes null as the data-fixer type when building the block entity type.
     */
    private static DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessBusBlockEntity>>
    registerBusEntity(String name, DeferredHolder<Block, Block> block) {
        return BLOCK_ENTITIES.register(
                name,
                () -> BlockEntityType.Builder.of(WirelessBusBlockEntity::new, block.get()).build(null));
    }

    /**
     * 将拥有的内容注册到这个模块的事件总线上。
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        TABS.register(modBus);
    }

    /**
     * Resolves the four types with get(), so it must run only after block entity registration has
     * completed.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        registerGridNodeHost(event, WIRELESS_OUTPUT_BUS_ENTITY.get());
        registerGridNodeHost(event, WIRELESS_INPUT_BUS_ENTITY.get());
        registerGridNodeHost(event, DENSE_WIRELESS_OUTPUT_BUS_ENTITY.get());
        registerGridNodeHost(event, DENSE_WIRELESS_INPUT_BUS_ENTITY.get());
    }

    /**
     * The block entity itself is returned as the host for every context, which requires
     * WirelessBusBlockEntity to implement the grid node host type.
     */
    private static void registerGridNodeHost(
            RegisterCapabilitiesEvent event,
            BlockEntityType<WirelessBusBlockEntity> blockEntityType) {
        event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                blockEntityType,
                (blockEntity, context) -> blockEntity);
    }
}
