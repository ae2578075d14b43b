// Stand-in for the Bukkit server: loads a plugin from plugin.yml, runs ticks, joins players, dispatches commands.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final List<Player> players = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    /** A new server becomes the one {@link Bukkit} hands out. */
    public Server() {
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public SimpleCommandMap getCommandMap() { return commandMap; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Collection<Player> getOnlinePlayers() { return players; }

    /**
     * Reads plugin.yml from the classpath, creates its main class, and registers its commands (as
     * "label" and "plugin:label") and its permission defaults.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File dataFolder) throws Exception {
        ClassLoader loader = Server.class.getClassLoader();
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not on the classpath");
            yml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, dataFolder);
        Map<String, Object> commands = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        for (String label : commands.keySet()) {
            commandMap.register(description.getName().toLowerCase(Locale.ROOT), new PluginCommand(label, plugin));
        }
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
        permissions.forEach((name, perm) -> pluginManager.addPermission(name, String.valueOf(perm.getOrDefault("default", "op"))));
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugins() {
        plugins.forEach(JavaPlugin::onEnable);
    }

    /** Stops the server: every plugin is disabled. */
    public void shutdown() {
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
    }

    public void join(Player player) {
        player.setOnline(true);
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player, player.getName() + " joined the game"));
    }

    public void quit(Player player) {
        player.setOnline(false);
        players.remove(player);
    }

    /** Runs the scheduler for the given number of game ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** Runs a typed command line, without its leading slash, for a player or the console. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        return commandMap.dispatch(sender, commandLine);
    }
}
