// Stand-in for Applied Energistics 2 (1.21.1), not the real class.
package appeng.core;

import appeng.api.networking.pathing.ChannelMode;

public final class AEConfig {
    private static final AEConfig INSTANCE = new AEConfig();
    private ChannelMode channelMode = ChannelMode.DEFAULT;

    private AEConfig() {
    }

    public static AEConfig instance() {
        return INSTANCE;
    }

    public ChannelMode getChannelMode() {
        return channelMode;
    }

    /**
     * Held in memory only; AE2 saves it to its config.
     */
    public void setChannelModel(ChannelMode mode) {
        this.channelMode = mode;
    }
}
