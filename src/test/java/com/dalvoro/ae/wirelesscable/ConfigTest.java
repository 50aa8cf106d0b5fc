/*
 * Tests the common config file in two ways. The first writes a file whose values are out of range
 * or of the wrong type and reads it back. The second migrates an old-style cfg file when the
 * config loading event fires. The migration test fires the same event twice to check how the
 * archive is named on a second run.
 */
package com.dalvoro.ae.wirelesscable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvoro.ae.wirelesscable.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class ConfigTest {
    private static Path file(String name) {
        return FMLPaths.CONFIGDIR.get().resolve(name);
    }

    @Test
    void configFileGetsDefaultsAndValuesOutOfRangeAreCorrected() throws Exception {
        ModHost.start();
        Path file = file("aewirelesschannel-common.toml");
        // loadRadius 50 is corrected to 10, the quoted forceChunk is not a boolean and falls back
        // to false, and -4 for the show count becomes 0. Keys missing from the file get their
        // defaults written back.
        Files.writeString(file, "[general]\nloadRadius = 50\nforceChunk = \"yes\"\ntopConnectionInfoShowCount = -4\n");
        ModConfig.SPEC.load(file);
        assertEquals(10, ModConfig.CHUNK_LOADING_RADIUS.get());
        assertFalse(ModConfig.FORCE_CHUNK_LOADING.get());
        assertEquals(0, ModConfig.TOP_CONNECTION_INFO_SHOW_COUNT.get());
        assertEquals(List.of("ae2:certus_quartz_wrench"), ModConfig.DISMANTLING_TOOLS.get());
        String written = Files.readString(file);
        assertTrue(written.contains("loadRadius = 10"));
        assertTrue(written.contains("requireDismantlingTool = true"));
    }

    @Test
    void legacyConfigIsMigratedOnceAndArchived() throws Exception {
        ModHost.start();
        // Archives from earlier runs are deleted, so the first migration writes the plain
        // .migrated name and the second writes the .1 name.
        for (String archived : List.of("AEWirelessChannel.cfg.migrated", "AEWirelessChannel.cfg.migrated.1")) {
            Files.deleteIfExists(file(archived));
        }
        Path old = file("AEWirelessChannel.cfg");
        // In the old format each key has a type prefix and lists sit between angle brackets. The
        // legacy wrench and ore names are expected to map to the item id and tag entries asserted
        // below, while the unreadable boolean ends up true.
        Files.writeString(old, """
                general {
                    B:forceChunk=true
                    I:loadRadius=3
                    B:requireDismantlingTool=maybe
                    S:dismantlingTools <
                        itemQuartzWrench
                        ore:toolWrench
                        ore:gearIron
                        minecraft:stick
                     >
                }
                """);
        ModConfigEvent.Loading loading = new ModConfigEvent.Loading(new net.neoforged.fml.config.ModConfig(
                net.neoforged.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC, ModHost.container));
        ModHost.container.getEventBus().post(loading);
        assertTrue(ModConfig.FORCE_CHUNK_LOADING.get());
        assertEquals(3, ModConfig.CHUNK_LOADING_RADIUS.get());
        assertTrue(ModConfig.REQUIRE_DISMANTLING_TOOL.get());
        assertEquals(List.of("ae2:certus_quartz_wrench", "#forge:tools/wrenches", "#forge:geariron", "minecraft:stick"),
                ModConfig.DISMANTLING_TOOLS.get());
        assertTrue(Files.readString(file("aewirelesschannel-common.toml")).contains("loadRadius = 3"));
        assertFalse(Files.exists(old));
        assertTrue(Files.exists(file("AEWirelessChannel.cfg.migrated")));

        // A second old file with an unreadable radius leaves the value at 3 and is archived under
        // the next free suffix.
        Files.writeString(old, "I:loadRadius=abc\n");
        ModHost.container.getEventBus().post(loading);
        assertEquals(3, ModConfig.CHUNK_LOADING_RADIUS.get());
        assertTrue(Files.exists(file("AEWirelessChannel.cfg.migrated.1")));
    }
}
