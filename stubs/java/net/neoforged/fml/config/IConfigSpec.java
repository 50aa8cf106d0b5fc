// Stand-in for NeoForge 21.1, not the real class.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** The loader's part: read the file, correct it and write it back. */
    void load(Path file);
}
