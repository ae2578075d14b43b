import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Starts the plugin as a Bukkit server would: VeinMinerPlugin is loaded through plugin.yml and
 * enabled, a player joins, the ticks run (the welcome arrives), the player types
 * /all-in-one-options (the chat menu), and the server stops. Prints what the player and the
 * console see, as plain text.
 */
public final class PluginStart {

    public static void main(String[] args) throws Exception {
        Path dataFolder = Files.createTempDirectory("veinminer-plugin");
        Server server = new Server();
        server.loadPlugin(dataFolder.toFile());
        server.enablePlugins();

        World world = new World();
        Player player = new Player("Steve", UUID.randomUUID(), new Location(world, 0, 64, 0));
        player.setOp(true);
        server.join(player);
        server.tick(40);
        print("Steve sees, after joining:", player);

        player.messages.clear();
        player.chat("/all-in-one-options");
        print("Steve sees, after typing /all-in-one-options:", player);

        server.dispatchCommand(server.getConsoleSender(), "all-in-one-options");
        server.shutdown();
        System.out.println("The console sees:");
        server.getConsoleSender().messages.forEach(line -> System.out.println("  " + line));
        System.out.println("config.yml written to " + dataFolder.resolve("config.yml"));
    }

    private static void print(String title, Player player) {
        System.out.println(title);
        // The menu pushes older lines away with blank ones; only the lines with text are shown.
        player.messages.stream().map(ChatColor::stripColor).filter(line -> !line.isBlank())
                .forEach(line -> System.out.println("  " + line));
    }
}
