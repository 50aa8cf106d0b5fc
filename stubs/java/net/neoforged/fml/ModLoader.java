// Stand-in for NeoForge 21.1, not the real class.
package net.neoforged.fml;

import appeng.items.tools.quartz.QuartzWrenchItem;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.WailaRegistration;

/**
 * Loads one mod as NeoForge does, in a client with its integrated server: construction, the
 * registry and registration events, the configs, @EventBusSubscriber classes and Jade plugins.
 */
public final class ModLoader {
    private ModLoader() {
    }

    public static ModContainer load(Class<?> modClass, Path gameDir) throws ReflectiveOperationException, IOException, URISyntaxException {
        FMLPaths.loadAbsolutePaths(gameDir);
        // AE2's part: its wrench, the default dismantling tool.
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("ae2", "certus_quartz_wrench"), new QuartzWrenchItem(new Item.Properties().stacksTo(1)));

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value(), modBus);
        List<Class<?>> classes = scan(modClass);
        for (Class<?> type : classes) {
            // The subscriber's dist and modid are ignored, so every annotated class is registered;
            // NeoForge registers only those for the running dist and this mod.
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);

        // Only these four registries get a RegisterEvent, whereas NeoForge posts one for each
        // registry.
        modBus.post(new RegisterEvent(Registries.BLOCK, BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB));
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterTicketControllersEvent());
        for (ModConfig config : container.configs) {
            config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
            modBus.post(new ModConfigEvent.Loading(config));
        }

        // Jade plugins are loaded here, with both register calls; in a real game Jade finds and
        // loads them itself.
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(WailaPlugin.class)) {
                IWailaPlugin plugin = (IWailaPlugin) type.getConstructor().newInstance();
                plugin.register(WailaRegistration.INSTANCE);
                plugin.registerClient(WailaRegistration.INSTANCE);
            }
        }
        return container;
    }

    /** The classes in the mod's package and below, from its class directory or jar, not initialized. */
    private static List<Class<?>> scan(Class<?> modClass) throws IOException, URISyntaxException, ClassNotFoundException {
        // Only the mod class's package and below are scanned; NeoForge's scan covers the whole mod
        // file.
        Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> classes = new ArrayList<>();
        try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root)) {
            Path base = jar == null ? root : jar.getPath("/");
            List<Path> files;
            try (Stream<Path> walk = Files.walk(base.resolve(modClass.getPackageName().replace('.', '/')))) {
                files = walk.filter(file -> file.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : files) {
                String name = base.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, modClass.getClassLoader()));
            }
        }
        return classes;
    }
}
