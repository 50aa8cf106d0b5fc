/*
 * Moves settings from a legacy key=value config file into this mod's NeoForge config the first
 * time that config loads, then renames the old file so the migration does not run again.
 * onConfigLoading drives the whole process. It parses the typed value lines and the
 * dismantling-tool block with two regexes and passes each recognised value to the matching
 * ModConfig setter. It also rewrites old tool names as item IDs or tags, saves the spec, and only
 * then archives the file.
 */
package com.dalvoro.ae.wirelesscable.config;

import com.dalvoro.ae.wirelesscable.AEWirelessChannel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class LegacyConfigMigration {
    /**
     * Matches lines such as "B:forceChunk=true" or "I:loadRadius = 2" and captures the key and the
     * trimmed value; the m flag anchors ^ and $ at each line, and the i flag makes the type letter
     * case-insensitive.
     */
    private static final Pattern VALUE = Pattern.compile("(?im)^\\s*[BIS]:([A-Za-z0-9_.-]+)\\s*=\\s*(.*?)\\s*$");
    /**
     * Captures everything between "<" and the first ">" after the dismantlingTools key, and the s
     * flag lets that span cross line breaks.
     */
    private static final Pattern TOOL_LIST = Pattern.compile("(?is)S:dismantlingTools\\s*<([^>]*)>");

    private LegacyConfigMigration() {
    }

    public static void onConfigLoading(ModConfigEvent.Loading event) {
        // Loading events for configs other than this mod's SPEC are ignored, so only this mod's
        // config is written to.
        if (event.getConfig().getSpec() != ModConfig.SPEC) return;

        Path oldFile = FMLPaths.CONFIGDIR.get().resolve("AEWirelessChannel.cfg");
        if (!Files.isRegularFile(oldFile)) return;

        try {
            // If the read fails, control jumps to the catch block before any setter runs, so the
            // new config stays unchanged.
            String contents = Files.readString(oldFile);
            List<String[]> values = findValues(contents);

            applyBoolean(values, "forceChunk", ModConfig.FORCE_CHUNK_LOADING::set);
            applyInteger(values, "loadRadius", ModConfig.CHUNK_LOADING_RADIUS::set);
            applyBoolean(values, "requireDismantlingTool", ModConfig.REQUIRE_DISMANTLING_TOOL::set);
            applyBoolean(values, "topConnectionInfoShowType", ModConfig.TOP_CONNECTION_INFO_SHOW_TYPE::set);
            applyInteger(values, "topConnectionInfoShowCount", ModConfig.TOP_CONNECTION_INFO_SHOW_COUNT::set);

            List<String> tools = findToolList(contents);
            // If the tool block is absent or holds only blank lines, the current dismantlingTools
            // value is kept rather than cleared.
            if (!tools.isEmpty()) {
                for (int index = 0; index < tools.size(); index++) {
                    tools.set(index, migrateToolEntry(tools.get(index)));
                }
                ModConfig.DISMANTLING_TOOLS.set(tools);
            }

            // Saving comes before archiving: if the move throws, the migrated values are already
            // saved but the old file stays in place, so the next load migrates it again over the
            // current values.
            ModConfig.SPEC.save();
            archiveOldFile(oldFile);
            AEWirelessChannel.LOGGER.info("Migrated settings from {} to the NeoForge config", oldFile.getFileName());
        } catch (IOException exception) {
            AEWirelessChannel.LOGGER.error("Could not migrate legacy config {}", oldFile, exception);
        }
    }

    private static List<String[]> findValues(String contents) {
        List<String[]> entries = new ArrayList<>();
        Matcher matcher = VALUE.matcher(contents);
        while (matcher.find()) {
            // Pairs are kept in file order, duplicates included; the apply methods act only on the
            // first pair for a key.
            entries.add(new String[]{matcher.group(1), matcher.group(2).trim()});
        }
        return entries;
    }

    private static List<String> findToolList(String contents) {
        Matcher matcher = TOOL_LIST.matcher(contents);
        if (!matcher.find()) return List.of();

        List<String> tools = new ArrayList<>();
        // \R splits on any line-break sequence, and each entry is trimmed, so indented entries
        // with CRLF or LF endings both parse.
        for (String line : matcher.group(1).split("\\R")) {
            String tool = line.trim();
            if (!tool.isEmpty()) tools.add(tool);
        }
        return tools;
    }

    /**
     * Examples: "itemQuartzWrench" becomes "ae2:certus_quartz_wrench", "ore:toolWrench" becomes
     * "#forge:tools/wrenches", and "minecraft:stick" is returned as it is.
     */
    private static String migrateToolEntry(String entry) {
        if (entry.equalsIgnoreCase("itemQuartzWrench")) {
            return "ae2:certus_quartz_wrench";
        }

        // The "ore:" prefix is matched case-insensitively; a name that still contains a colon is
        // treated as already namespaced, and the original entry is returned unchanged.
        String legacyName = entry.regionMatches(true, 0, "ore:", 0, 4) ? entry.substring(4) : entry;
        if (legacyName.contains(":")) return entry;

        String tag = switch (legacyName.toLowerCase(Locale.ROOT)) {
            case "toolwrench", "toolquartzwrench", "toolcertusquartzwrench" -> "tools/wrenches";
            case "toolpickaxe" -> "tools/pickaxes";
            case "toolaxe" -> "tools/axes";
            case "toolshovel" -> "tools/shovels";
            case "toolhoe" -> "tools/hoes";
            case "toolhammer" -> "tools/hammers";
            // Unknown names become a lowercased forge tag, so "ore:gemDiamond" becomes
            // "#forge:gemdiamond".
            default -> legacyName.toLowerCase(Locale.ROOT);
        };
        return "#forge:" + tag;
    }

    /**
     * Keys are matched case-insensitively and the first match decides; a value other than true or
     * false, such as "B:forceChunk=yes", leaves the setting untouched.
     */
    private static void applyBoolean(List<String[]> values, String key, Consumer<Boolean> setter) {
        for (String[] value : values) {
            if (!value[0].equalsIgnoreCase(key)) continue;
            if (value[1].equalsIgnoreCase("true") || value[1].equalsIgnoreCase("false")) {
                setter.accept(Boolean.parseBoolean(value[1]));
            }
            return;
        }
    }

    /**
     * As with booleans, only the first matching key is used, and a non-numeric value such as
     * "I:loadRadius=abc" leaves the setting untouched.
     */
    private static void applyInteger(List<String[]> values, String key, Consumer<Integer> setter) {
        for (String[] value : values) {
            if (!value[0].equalsIgnoreCase(key)) continue;
            try {
                setter.accept(Integer.parseInt(value[1]));
            } catch (NumberFormatException ignored) {
            }
            return;
        }
    }

    private static void archiveOldFile(Path oldFile) throws IOException {
        // Picks the first free name: "AEWirelessChannel.cfg.migrated", then
        // "AEWirelessChannel.cfg.migrated.1", ".migrated.2" and so on, so earlier archives are
        // never overwritten.
        Path archive = oldFile.resolveSibling(oldFile.getFileName() + ".migrated");
        int suffix = 1;
        while (Files.exists(archive)) {
            archive = oldFile.resolveSibling(oldFile.getFileName() + ".migrated." + suffix++);
        }
        // With ATOMIC_MOVE, a move the file system cannot perform atomically throws an IOException
        // instead of falling back to copy-and-delete.
        Files.move(oldFile, archive, StandardCopyOption.ATOMIC_MOVE);
    }
}
