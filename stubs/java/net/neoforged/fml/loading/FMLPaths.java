// Stand-in for NeoForge 21.1, not the real class.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private Path path;

    /** Sets the game directory a run plays in; the config directory is config/ inside it. */
    public static void loadAbsolutePaths(Path gameDir) {
        GAMEDIR.path = gameDir.toAbsolutePath().normalize();
        CONFIGDIR.path = GAMEDIR.path.resolve("config");
    }

    public Path get() {
        return path;
    }
}
