package dev.bravirio;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;

import standin.HostArmorStand;
import standin.HostServer;
import standin.HostWorld;

/** The plug-in on the stand-in server, loaded from plugin.yml as a Paper server would, in a temporary root. */
final class Harness {
    final Path root;
    final HostServer server;
    final HostWorld world;
    /** What the test's command sender was sent, in order. */
    final List<Component> got = new ArrayList<>();
    BraviRioPlugin plugin;

    Harness(Path root) {
        this.root = root;
        server = new HostServer(root.toFile());
        world = server.world();
    }

    /** Writes the lines as a file under the server root. */
    Harness write(String file, String... lines) throws Exception {
        Path f = root.resolve(file);
        Files.createDirectories(f.getParent());
        Files.write(f, List.of(lines));
        return this;
    }

    Harness config(String... lines) throws Exception {
        return write("plugins/BraviRio/config.yml", lines);
    }

    Harness load() throws Exception {
        plugin = (BraviRioPlugin) server.loadPlugin();
        return this;
    }

    HostArmorStand stand(double x, double z) {
        return stand(world, x, 64, z);
    }

    static HostArmorStand stand(HostWorld w, double x, double y, double z) {
        return (HostArmorStand) w.spawn(new Location(w, x, y, z), ArmorStand.class);
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
        }
    }

    /** Runs the command line and returns what it sent back, a line each. */
    String run(String line) {
        got.clear();
        server.dispatch(got::add, line);
        return said();
    }

    String said() {
        return got.stream().map(PlainTextComponentSerializer.plainText()::serialize)
                .collect(Collectors.joining("\n"));
    }
}
