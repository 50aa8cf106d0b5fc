// Stand-in for Applied Energistics 2 (1.21.1), not the real class.
package appeng.api.networking.pathing;

public enum ChannelMode {
    INFINITE(0),
    DEFAULT(1);

    private final int cableCapacityFactor;

    ChannelMode(int cableCapacityFactor) {
        this.cableCapacityFactor = cableCapacityFactor;
    }

    /** What a cable's default channel count is multiplied by; 0 lifts the limit. */
    public int getCableCapacityFactor() {
        return cableCapacityFactor;
    }
}
