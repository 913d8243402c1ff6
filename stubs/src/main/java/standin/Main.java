// Stand-in for the Paper server's start: runs the plug-in on the class path until told to stop.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;

/**
 * Starts a server rooted at the folder that the first argument names ("run" without one), enables
 * the plug-in and ticks 20 times a second. Each line of standard input runs as a console command;
 * at end of input or "stop" the plug-in is disabled and the program ends.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        HostServer server = new HostServer(new File(args.length > 0 ? args[0] : "run"));
        CommandSender console = message ->
                System.out.println(PlainTextComponentSerializer.plainText().serialize(message));
        server.loadPlugin();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ex) {
                System.err.println("Standard input failed: " + ex.getMessage());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        // Commands run as they arrive, between ticks; a failing command or tick is printed and the
        // server goes on.
        long next = System.nanoTime();
        for (String line = lines.poll(); line == null || !line.strip().matches("/?stop"); line = lines.poll()) {
            try {
                if (line == null) {
                    server.tick();
                } else if (!line.isBlank() && !server.dispatch(console, line)) {
                    System.out.println("Unknown command: " + line.strip());
                }
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            if (line == null) {
                next += 50_000_000L;
                Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
            }
        }
        server.shutdown();
    }
}
