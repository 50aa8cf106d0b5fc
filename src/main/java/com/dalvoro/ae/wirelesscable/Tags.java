/*
 * Holds the release version string; the private constructor blocks instances.
 */
package com.dalvoro.ae.wirelesscable;

public final class Tags {
    public static final String VERSION = "1.1.0-release";

    private Tags() {
    }
}
