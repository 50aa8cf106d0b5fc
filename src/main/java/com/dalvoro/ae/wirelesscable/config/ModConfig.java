/*
 * Declares this mod's NeoForge config: one "general" section holding chunk-loading,
 * dismantling-tool and tooltip settings, built once in a static initialiser into SPEC. Other code
 * reads these values, and LegacyConfigMigration sets them. Two helpers interpret the
 * dismantlingTools list: isDismantlingTool tests an item stack against it, and
 * dismantlingToolNames turns it into readable names. Both treat entries that start with "#" as
 * item tags and all other entries as item IDs, and both skip blank entries.
 */
package com.dalvoro.ae.wirelesscable.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue FORCE_CHUNK_LOADING;
    public static final ModConfigSpec.IntValue CHUNK_LOADING_RADIUS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISMANTLING_TOOLS;
    public static final ModConfigSpec.BooleanValue REQUIRE_DISMANTLING_TOOL;
    public static final ModConfigSpec.BooleanValue TOP_CONNECTION_INFO_SHOW_TYPE;
    public static final ModConfigSpec.IntValue TOP_CONNECTION_INFO_SHOW_COUNT;

    static {
        // Every value must be defined on the builder before build(); SPEC is assigned last so that
        // it covers all entries pushed under "general".
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("general");
        FORCE_CHUNK_LOADING = builder
                .comment("Allow wireless buses to keep their surrounding chunks loaded.")
                .define("forceChunk", false);
        CHUNK_LOADING_RADIUS = builder
                .comment("Chunk radius around each bus. 1 loads a 3x3 area.")
                .defineInRange("loadRadius", 1, 0, 10);
        DISMANTLING_TOOLS = builder
                .comment("Item IDs or item tags accepted for safe dismantling, for example ae2:certus_quartz_wrench or #forge:tools/wrenches.")
                .defineList("dismantlingTools", List.of("ae2:certus_quartz_wrench"), value -> value instanceof String);
        REQUIRE_DISMANTLING_TOOL = builder
                .comment("Require a configured tool to safely dismantle a wireless bus.")
                .define("requireDismantlingTool", true);
        TOP_CONNECTION_INFO_SHOW_TYPE = builder
                .comment("Only show connection details in TOP while sneaking.")
                .define("topConnectionInfoShowType", false);
        TOP_CONNECTION_INFO_SHOW_COUNT = builder
                .comment("Maximum number of output links shown in TOP.")
                .defineInRange("topConnectionInfoShowCount", 10, 0, 128);
        builder.pop();
        SPEC = builder.build();
    }

    private ModConfig() {
    }

    /**
     * Returns true on the first matching entry. A plain entry is compared as exact text against
     * the full "namespace:path" ID, so "certus_quartz_wrench" without its namespace never matches.
     */
    public static boolean isDismantlingTool(ItemStack stack) {
        if (stack.isEmpty()) return false;

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null) return false;

        for (String configured : DISMANTLING_TOOLS.get()) {
            if (configured == null || configured.isBlank()) continue;

            String entry = configured.trim();
            if (entry.startsWith("#")) {
                // tryParse returns null for a malformed tag ID, so a bad entry is skipped instead
                // of throwing.
                ResourceLocation tagId = ResourceLocation.tryParse(entry.substring(1));
                if (tagId != null && stack.is(TagKey.create(Registries.ITEM, tagId))) return true;
            } else if (itemId.toString().equals(entry)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Display names for the configured tools. A tag is shown as the first registry item in that
     * tag, or as the tag ID if no item carries it. Unparseable entries and IDs that no item has are
     * skipped, and duplicates are removed in first-seen order.
     */
    public static List<String> dismantlingToolNames() {
        List<String> names = new ArrayList<>();
        for (String configured : DISMANTLING_TOOLS.get()) {
            if (configured == null || configured.isBlank()) continue;

            String entry = configured.trim();
            if (entry.startsWith("#")) {
                ResourceLocation tagId = ResourceLocation.tryParse(entry.substring(1));
                if (tagId == null) continue;

                TagKey<Item> itemTag = TagKey.create(Registries.ITEM, tagId);
                // For each tag entry, this walks the item registry in registry order and takes the
                // hover name of the first item holder in the tag as the example.
                String exampleName = BuiltInRegistries.ITEM.stream()
                        .filter(candidate -> candidate.builtInRegistryHolder().is(itemTag))
                        .map(candidate -> new ItemStack(candidate).getHoverName().getString())
                        .findFirst()
                        .orElse(tagId.toString());
                names.add(exampleName);
            } else {
                ResourceLocation id = ResourceLocation.tryParse(entry);
                if (id == null) continue;

                Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
                if (item != null) names.add(new ItemStack(item).getHoverName().getString());
            }
        }

        // distinct keeps the first occurrence, so an item ID and a tag whose first item is that
        // same item produce one name; Stream.toList returns an unmodifiable list.
        return names.stream().distinct().toList();
    }
}
