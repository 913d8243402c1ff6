// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<?, ?> root) {
        super(root);
    }

    /** Reads the file with snakeyaml; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            if (new Yaml().load(in) instanceof Map<?, ?> root) {
                return new YamlConfiguration(root);
            }
        } catch (IOException | RuntimeException ex) {
            // Like the server, an unreadable file leaves every key at its default.
        }
        return new YamlConfiguration(Map.of());
    }
}
