/*
 * Sets up the mod when NeoForge constructs it: it registers the content, adds the capability,
 * network, chunk-ticket and legacy-config listeners to the mod event bus, and registers the common
 * config spec.
 */
package com.dalvoro.ae.wirelesscable;

import com.dalvoro.ae.wirelesscable.chunk.NetworkChunkLoading;
import com.dalvoro.ae.wirelesscable.config.LegacyConfigMigration;
import com.dalvoro.ae.wirelesscable.config.ModConfig;
import com.dalvoro.ae.wirelesscable.network.WirelessLinkNetwork;
import com.dalvoro.ae.wirelesscable.registry.ModContent;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The start class. Game-bus handlers are found through @EventBusSubscriber and the Jade plugin
 * through @WailaPlugin, so only the mod-bus parts are joined here.
 */
@Mod("aewirelesschannel")
public final class AEWirelessChannel {
    public static final Logger LOGGER = LoggerFactory.getLogger("aewirelesschannel");

    public AEWirelessChannel(IEventBus modBus, ModContainer container) {
        ModContent.register(modBus);
        modBus.addListener(ModContent::registerCapabilities);
        modBus.addListener(WirelessLinkNetwork::register);
        modBus.addListener(NetworkChunkLoading::register);
        // The migration runs on config loading, so an old config file is carried into the common
        // spec whenever that config loads.
        modBus.addListener(LegacyConfigMigration::onConfigLoading);
        container.registerConfig(net.neoforged.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC);
    }
}
