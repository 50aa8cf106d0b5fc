/*
 * Hands one TopInfoProvider to The One Probe's shared implementation instance so the probe can
 * query it.
 */
package com.dalvoro.ae.wirelesscable.integration.top;

import mcjty.theoneprobe.TheOneProbe;
import mcjty.theoneprobe.apiimpl.TheOneProbeImp;

public class TopRegister {
    public static void register() {
        TheOneProbeImp top = TheOneProbe.theOneProbeImp;
        // 信息提供者
        top.registerProvider(new TopInfoProvider());
    }
}
