/*
 * Each host writes an optional config.yml into a data folder, then loads and enables
 * VeinMinerPlugin on a fresh server and world. Tests join players, shape the world with fill and
 * inspect it with at, count and drops. Static helpers read tool damage, build worn tools, and
 * consume a player's chat lines and clickable components. close shuts the server down, which ends
 * the plugin.
 */
package in2bubble.plugin;

import in2bubble.VeinMinerPlugin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

/** Starts the plugin on the stand-in server as examples/PluginStart does, with a world to mine in. */
final class PluginHost implements AutoCloseable {
    final Server server = new Server();
    final World world = new World();
    final Path dataFolder;
    final VeinMinerPlugin plugin;

    /** configYml, when not null, is the server's config.yml before the plugin starts. */
    PluginHost(Path dataFolder, String configYml) throws Exception {
        this.dataFolder = dataFolder;
        // The file is written before loading so the plugin reads it on enable; with null, any
        // config.yml already in the folder is used, such as one left by an earlier host in the
        // same test.
        if (configYml != null) Files.writeString(dataFolder.resolve("config.yml"), configYml);
        plugin = (VeinMinerPlugin) server.loadPlugin(dataFolder.toFile());
        server.enablePlugins();
    }

    Player join(String name, boolean op) {
        // The UUID comes from the name, so a player of the same name gets the same UUID on every
        // host, and welcome tests depend on that.
        Player player = new Player(name, UUID.nameUUIDFromBytes(name.getBytes()), new Location(world, 0.5, 64, 0.5));
        player.setOp(op);
        server.join(player);
        return player;
    }

    /** A sneaking survival player holding the tool, at (0.5, 64, 0.5) looking along +Z. */
    Player miner(Material tool) {
        Player player = join("Miner", false);
        player.setSneaking(true);
        player.getInventory().setItemInMainHand(new ItemStack(tool));
        return player;
    }

    /**
     * Bounds are inclusive on every axis and must be given low to high; reversed bounds fill
     * nothing.
     */
    void fill(Material type, int x1, int y1, int z1, int x2, int y2, int z2) {
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                for (int z = z1; z <= z2; z++) world.getBlockAt(x, y, z).setType(type);
    }

    Material at(int x, int y, int z) {
        return world.getBlockAt(x, y, z).getType();
    }

    int count(Material type, int x1, int y1, int z1, int x2, int y2, int z2) {
        int n = 0;
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                for (int z = z1; z <= z2; z++) if (at(x, y, z) == type) n++;
        return n;
    }

    List<Item> drops() {
        List<Item> items = new ArrayList<>();
        // Every entity in the world is cast to Item, so the tests must spawn nothing but drops.
        world.entities.forEach(e -> items.add((Item) e));
        return items;
    }

    static int damage(ItemStack tool) {
        return ((Damageable) tool.getItemMeta()).getDamage();
    }

    static ItemStack worn(Material type, int damage) {
        ItemStack tool = new ItemStack(type);
        Damageable meta = (Damageable) tool.getItemMeta();
        meta.setDamage(damage);
        tool.setItemMeta(meta);
        return tool;
    }

    Map<String, Object> savedConfig() throws IOException {
        return new org.yaml.snakeyaml.Yaml().load(Files.readString(dataFolder.resolve("config.yml")));
    }

    /** The lines the player has read since the last call, colour codes dropped, blanks left out. */
    static String read(Player player) {
        StringBuilder text = new StringBuilder();
        for (String line : player.messages) {
            String plain = ChatColor.stripColor(line);
            if (!plain.isBlank()) text.append(plain.strip()).append('\n');
        }
        // Clearing the lines means the next call returns only what arrived after this one.
        player.messages.clear();
        return text.toString();
    }

    /** Clicks the last button whose text holds label, as the chat client does: runs its command. */
    static void click(Player player, String label) {
        String command = null;
        // Each matching button overwrites the one before, so the last match in the list wins.
        for (BaseComponent row : player.components) command = find(row, label, command);
        if (command == null) throw new AssertionError("no button " + label);
        // Old buttons are dropped before the command runs, so the next click sees only the new
        // menu.
        player.components.clear();
        player.chat(command);
    }

    private static String find(BaseComponent part, String label, String found) {
        if (part.getClickEvent() != null && ChatColor.stripColor(part.toPlainText()).contains(label)) {
            found = part.getClickEvent().getValue();
        }
        if (part.getExtra() != null) for (BaseComponent extra : part.getExtra()) found = find(extra, label, found);
        return found;
    }

    YamlConfiguration welcomed() {
        return YamlConfiguration.loadConfiguration(dataFolder.resolve("welcomed.yml").toFile());
    }

    @Override
    public void close() {
        server.shutdown();
    }
}
