// Stand-in for Bukkit's PluginCommand: a plugin.yml command with its executor and tab completer.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, JavaPlugin plugin) {
        super(name);
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin() { return plugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    /** The completer's answer; without one, the names of the online players, as Bukkit offers. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (completer != null) return completer.onTabComplete(sender, this, alias, args);
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getServer().getOnlinePlayers()) names.add(player.getName());
        return names;
    }
}
