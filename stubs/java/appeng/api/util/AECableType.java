// Stand-in for Applied Energistics 2 (1.21.1), not the real class.
package appeng.api.util;

public enum AECableType {
    SMART,
    DENSE_SMART
}
