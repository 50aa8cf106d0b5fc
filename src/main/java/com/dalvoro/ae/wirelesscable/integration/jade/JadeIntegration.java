/*
 * Jade finds this class through @WailaPlugin and registers the single JadeInfoProvider twice: as a
 * server data provider keyed on the bus block entity class, and as a client tooltip component
 * keyed on the bus block class.
 */
package com.dalvoro.ae.wirelesscable.integration.jade;

import com.dalvoro.ae.wirelesscable.block.WirelessBusBlock;
import com.dalvoro.ae.wirelesscable.tile.WirelessBusBlockEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public final class JadeIntegration implements IWailaPlugin {
    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(JadeInfoProvider.INSTANCE, WirelessBusBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(JadeInfoProvider.INSTANCE, WirelessBusBlock.class);
    }
}
