/*
 * Handles the options command: players get the ChatMenu with their raw arguments, and any other
 * sender, such as the console, rereads config.yml through PluginConfig.load. Always returns true,
 * so Bukkit never prints usage text.
 */
package in2bubble.command;

import in2bubble.VeinMinerPlugin;
import in2bubble.config.PluginConfig;
import in2bubble.gui.ChatMenu;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class VeinMinerCommand implements CommandExecutor {

    private final VeinMinerPlugin plugin;
    private final ChatMenu menu;

    public VeinMinerCommand(VeinMinerPlugin plugin, ChatMenu menu) {
        this.plugin = plugin;
        this.menu = menu;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            menu.handle(player, args);
        } else {
            PluginConfig.load(plugin);
            sender.sendMessage("[VeinMiner] Configuration reloaded from config.yml.");
        }
        return true;
    }
}
